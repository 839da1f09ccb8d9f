package CalvoRio;

/**
 * The leading INTEGER of a packet (a recipient info's version): kind picks the section that follows.
 */
class HeaderSection extends NameMapper {
    public int kind;

    public HeaderSection() {
        tag = 2;
    }

    @Override
    protected int transform(byte[] input, int offset) {
        int end = super.transform(input, offset);
        kind = new java.math.BigInteger(contents).intValue();
        return end;
    }

    @Override
    public void writeParams(EncodingBuffer os) throws ConfigException {
        contents = java.math.BigInteger.valueOf(kind).toByteArray();
        super.writeParams(os);
    }
}
