package CalvoRio;

/**
 * DER output for the node classes: a ByteQueue that can wrap everything written so far in one
 * tag and definite length.
 */
class EncodingBuffer extends ByteQueue {
    /** Start offsets and tags of the constructed elements begun and not yet ended, innermost on top. */
    private final java.util.ArrayDeque<int[]> open = new java.util.ArrayDeque<>();

    public EncodingBuffer() {
    }

    /** A buffer holding der, to be read back. */
    public EncodingBuffer(byte[] der) {
        append(der);
    }

    /** Begins a constructed element; what is written until endTag becomes its contents. */
    public void beginTag(int tag) {
        open.push(new int[] {size(), tag});
    }

    /** Ends the innermost element begun, giving it its tag and definite length. */
    public void endTag() {
        if (open.isEmpty()) {
            throw new ConfigException(445, "No constructed element to end");
        }
        int[] begun = open.pop();
        byte[] contents = java.util.Arrays.copyOfRange(getBuffer(), begun[0], size());
        removeRange(begun[0], size());
        appendByte((byte) begun[1]);
        append(lengthOctets(contents.length));
        append(contents);
    }

    public void beginSequence() {
        beginTag(0x30);
    }

    public void endSequence() {
        endTag();
    }

    /** One primitive element: tag, length and value. */
    public void writeValue(byte[] value, int tag) {
        appendByte((byte) tag);
        append(lengthOctets(value.length));
        append(value);
    }

    /** The BIT STRING held, without its unused-bits octet. */
    public byte[] readBitString() {
        byte[] bits = new BinaryReader(toArray()).readBytes();
        return java.util.Arrays.copyOfRange(bits, Math.min(1, bits.length), bits.length);
    }

    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    /** Replaces the contents by tag, length and the old contents. */
    public void wrapInTag(int tag) {
        byte[] contents = toByteArray();
        clear();
        appendByte((byte) tag);
        append(lengthOctets(contents.length));
        append(contents);
    }

    /** The DER definite-length octets for length: short form below 128, else 0x8n and n bytes. */
    public static byte[] lengthOctets(int length) {
        if (length < 0x80) {
            return new byte[] {(byte) length};
        }
        int count = length > 0xffffff ? 4 : length > 0xffff ? 3 : length > 0xff ? 2 : 1;
        byte[] octets = new byte[count + 1];
        octets[0] = (byte) (0x80 | count);
        for (int i = count; i > 0; i--, length >>>= 8) {
            octets[i] = (byte) length;
        }
        return octets;
    }
    /** When set, writeTag gives the indefinite form: tag, 0x80, contents and two zero octets. */
    private boolean indefinite;

    public void setIndefinite(boolean indefinite) {
        this.indefinite = indefinite;
    }

    /** Wraps everything written so far in tag, with a definite length unless setIndefinite was given true. */
    public void writeTag(int tag) {
        if (!indefinite) {
            wrapInTag(tag);
            return;
        }
        byte[] contents = toByteArray();
        clear();
        appendByte((byte) tag);
        appendByte((byte) 0x80);
        append(contents);
        append(new byte[2]);
    }

    public void writeHeader(int tag) {
        writeTag(tag);
    }

    public void wrap(int tag) {
        wrapInTag(tag);
    }

    public void wrapWithTag(int tag) {
        wrapInTag(tag);
    }

    public void writeRaw(byte[] der) {
        write(der);
    }

    public void writeBlock(byte[] der) {
        write(der);
    }

    public void writeBytes(byte[] der) {
        write(der);
    }
}
