package CalvoRio;

/**
 * An INTEGER of a TSTInfo (serial number, nonce), kept as its contents.
 */
class ValueReader extends NameMapper {
    public ValueReader() {
        tag = 2;
    }
}
