package CalvoRio;

/**
 * The issuer and serial number that name the recipient of a version 0 recipient info: the
 * issuer's Name is kept as its DER (value), the serial number as its contents octets.
 */
class KindZeroSection extends NameMapper {
    public final IssuerName issuer = new IssuerName();
    public final SerialElement serialNumber = new SerialElement();

    /** A Name kept whole: value is its DER, tag and length included. */
    static class IssuerName extends NameMapper {
        public byte[] value = ByteConstants.EMPTY_BYTES;

        IssuerName() {
            tag = 0x30;
        }

        @Override
        protected int transform(byte[] input, int offset) {
            int end = super.transform(input, offset);
            value = element();
            return end;
        }

        @Override
        public void writeParams(EncodingBuffer os) throws ConfigException {
            os.write(value);
        }
    }

    public KindZeroSection() {
        tag = 0x30;
    }

    @Override
    protected int readContent(byte[] input, int offset) {
        return readParts(input, offset, issuer, serialNumber);
    }

    @Override
    public void writeParams(EncodingBuffer os) throws ConfigException {
        EncodingBuffer body = new EncodingBuffer();
        issuer.writeParams(body);
        serialNumber.writeParams(body);
        body.wrapInTag(tag);
        os.write(body.toByteArray());
    }
}
