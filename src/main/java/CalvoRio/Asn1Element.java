package CalvoRio;

/**
 * The node base under the name the element nodes use: decode is their contents hook (by default
 * NameMapper's chain), finishDecode their ending one, and encode(Asn1Writer) their writer.
 */
abstract class Asn1Element extends NameMapper {
    @Override
    protected int parseChildren(byte[] input, int offset) {
        return decode(input, offset);
    }

    @Override
    protected int decode(byte[] input, int offset) {
        return super.parseChildren(input, offset);
    }

    protected int finishDecode(byte[] input, int offset) {
        return finish(input, offset);
    }

    public void encode(Asn1Writer buffer) throws ProtocolException {
        writeParams(buffer);
    }
}
