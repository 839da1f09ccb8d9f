package CalvoRio;

/**
 * A primitive node whose value is its contents octets as they stand (an INTEGER serial number by
 * default).
 */
class SerialElement extends NameMapper {
    public byte[] bytes = ByteConstants.EMPTY_BYTES;

    public SerialElement() {
        tag = 2;
    }

    @Override
    protected int transform(byte[] input, int offset) {
        int end = super.transform(input, offset);
        bytes = contents;
        return end;
    }

    @Override
    public void writeParams(EncodingBuffer os) throws ConfigException {
        contents = bytes;
        super.writeParams(os);
    }
}
