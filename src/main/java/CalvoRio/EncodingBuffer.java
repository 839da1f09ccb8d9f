package CalvoRio;

/**
 * DER output for the node classes: a ByteQueue that can wrap everything written so far in one
 * tag and definite length.
 */
class EncodingBuffer extends ByteQueue {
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
