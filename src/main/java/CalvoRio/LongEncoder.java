package CalvoRio;

/** A 64-bit integer value; without hasValue it is held as none (null). */
class LongEncoder extends ValueEncoder {
    LongEncoder(boolean hasValue, long value) {
        this.value = hasValue ? Long.valueOf(value) : null;
    }
}
