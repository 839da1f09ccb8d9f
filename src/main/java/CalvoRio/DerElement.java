package CalvoRio;

/**
 * One DER element as read: its whole encoding and its contents octets.
 */
class DerElement {
    public byte[] encoded = ByteConstants.EMPTY_BYTES;
    public byte[] value = ByteConstants.EMPTY_BYTES;

    public void read(BinaryReader reader) {
        encoded = reader.readRawElement();
        value = new BinaryReader(encoded).readBytes();
    }

    public byte[] encode() {
        return encoded;
    }
}
