/*
 * writeTo reads one sequence from buf: the header, then the payload bytes, which replace the
 * default payload.
 */
package CalvoRio;

class EncodedBlock {
    public ByteSection header = new ByteSection();
    public byte[] payload = ByteConstants.DEFAULT_BYTES;

    public void writeTo(AsnReader buf) {
        buf.enterSequence();
        header.decode(buf);
        payload = buf.readBytes();
        buf.exitSequence();
    }
}
