package CalvoRio;

/**
 * An algorithm identifier node under the name the fixed algorithm specs use; algorithmParameters
 * is SignatureAlgorithmStream's parameters under another name, kept in step when it is written
 * and read.
 */
class AlgorithmSpec extends SignatureAlgorithmStream {
    public NameMapper algorithmParameters = parameters;

    @Override
    public void writeTo(EncodingBuffer buffer) throws ProtocolException {
        parameters = algorithmParameters;
        super.writeTo(buffer);
    }

    @Override
    public int parse(byte[] input, int offset) {
        int end = super.parse(input, offset);
        algorithmParameters = parameters;
        return end;
    }
}
