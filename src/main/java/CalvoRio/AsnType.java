package CalvoRio;

/**
 * Base of an OpenPGP signature subpacket (RFC 4880 5.2.3.1): its type and critical flag and its
 * body. The body given by setData is decoded on first use (ensureDecoded runs decode, which reads
 * it in order with readInt and readBytes); getData gives the body encode writes. toString starts
 * the text dump in output, which subclasses extend.
 */
abstract class AsnType {
    protected int type;
    protected boolean critical;
    protected final Output output = new Output();
    private byte[] data = ByteConstants.EMPTY_BYTES;
    private int position;
    private boolean decoded = true;

    /** Text built up by toString. */
    static class Output {
        private final StringBuilder text = new StringBuilder();

        public void append(String s) {
            text.append(s);
        }

        public String build() {
            return text.toString();
        }

        void clear() {
            text.setLength(0);
        }
    }

    protected void setTag(int type, boolean critical) {
        this.type = type;
        this.critical = critical;
    }

    public void setData(byte[] body) {
        data = body;
        decoded = false;
    }

    public byte[] getData() {
        ensureDecoded();
        RecordBuffer buffer = new RecordBuffer();
        encode(buffer);
        return buffer.getBytes();
    }

    protected void ensureDecoded() {
        if (!decoded) {
            decoded = true;
            position = 0;
            decode();
        }
    }

    protected abstract void encode(RecordBuffer buffer) throws ConfigException;

    protected abstract void decode() throws ConfigException;

    /** The next count bytes of the body as a big-endian number. */
    protected int readInt(int count) {
        if (position + count > data.length) {
            throw new ConfigException(446, "Subpacket " + type + " is too short");
        }
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (data[position++] & 0xff);
        }
        return value;
    }

    /** Appends the next count bytes of the body (all that is left for -1) to buffer. */
    protected void readBytes(RecordBuffer buffer, int count) {
        if (count < 0) {
            count = data.length - position;
        }
        if (position + count > data.length) {
            throw new ConfigException(446, "Subpacket " + type + " is too short");
        }
        buffer.appendBytesRange(data, position, count);
        position += count;
    }

    protected void writeInt(RecordBuffer buffer, int value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            buffer.append((byte) (value >>> (8 * i)));
        }
    }

    @Override
    public String toString() {
        output.clear();
        output.append("\t\tSubpacket " + type + (critical ? " (critical)" : ""));
        return output.build();
    }
}
