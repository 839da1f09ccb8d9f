package CalvoRio;

/** A flag value. */
class FlagEncoder extends ValueEncoder {
    FlagEncoder(boolean value) {
        this.value = value;
    }
}
