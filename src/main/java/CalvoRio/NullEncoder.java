package CalvoRio;

/** No value. */
class NullEncoder extends ValueEncoder {
}
