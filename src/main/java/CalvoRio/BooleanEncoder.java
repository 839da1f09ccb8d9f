package CalvoRio;

/** A boolean value. */
class BooleanEncoder extends ValueEncoder {
    BooleanEncoder(boolean value) {
        this.value = value;
    }
}
