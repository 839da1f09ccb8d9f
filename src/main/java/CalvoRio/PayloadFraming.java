/*
 * Compresses data through CompressingStream into a ByteSink, and adds or removes the fixed
 * four-byte HEADER at the end of a byte array.
 */
package CalvoRio;

class PayloadFraming {
    private static final byte[] HEADER = new byte[] { 0x00, 0x00, (byte) 0xff, (byte) 0xff };

    private ByteQueue byteSink = null;
    private CompressingStream deflater = null;

    public PayloadFraming() {
        byteSink = new ByteQueue();
        deflater = new CompressingStream(byteSink);
    }

    /**
     * A final call closes the stream and any other call flushes it; then the sink's bytes are
     * returned. Any failure becomes a ConfigException with code 0.
     */
    public byte[] compress(byte[] input, int offset, int length, boolean final_) {
        try {
            deflater.write(input, offset, length);
            if (final_) {
                deflater.close();
            } else {
                deflater.flush();
            }
            return byteSink.toByteArray();
        } catch (Exception e) {
            throw new ConfigException(0, "Failed to compress the data: " + ConfigException.describe(e));
        }
    }

    public static byte[] unframe(byte[] input) {
        if (input == null || input.length == 0) {
            return input;
        }

        // Example: a 10-byte array ending in HEADER gives its first 6 bytes, while any other array
        // gives a copy one byte longer ending in 0x00. Null and empty arrays come back as is.
        if (ByteQueue.endsWith(input, HEADER)) {
            return StringUtil.subArray(input, 0, input.length - 4);
        } else {
            // Append a single zero byte
            byte[] tmp = new byte[input.length + 1];
            System.arraycopy(input, 0, tmp, 0, input.length);
            tmp[input.length] = 0x00;
            return tmp;
        }
    }

    public static byte[] frame(byte[] input) {
        // An input that already ends in HEADER is returned unchanged, so frame can be applied
        // repeatedly. unframe after frame therefore shortens such an input.
        if (input == null || ByteQueue.endsWith(input, HEADER)) {
            // Null or already appended
            return input;
        }

        byte[] output = new byte[input.length + 4];
        System.arraycopy(input, 0, output, 0, input.length);
        System.arraycopy(HEADER, 0, output, input.length, 4);

        return output;
    }
}
