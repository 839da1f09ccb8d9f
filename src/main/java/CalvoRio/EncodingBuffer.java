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
}
