package CalvoRio;

/**
 * Base of the resumable DER nodes. decode(input, offset) reads the tag and definite length and,
 * once the whole element is in input, hands its contents to transform; with too few bytes it
 * returns the offset unchanged and decoded stays false, so the caller can try again with more.
 */
abstract class ParsedNode {
    /** The tag this node is written with and expects. */
    protected int tag;
    /** True once the whole element has been read. */
    public boolean decoded;
    /** The contents octets as read, or as set for writing by the primitive nodes. */
    protected byte[] contents = ByteConstants.EMPTY_BYTES;
    /** Where the contents being decoded end. */
    protected int contentsEnd;

    public int decode(byte[] input, int offset) {
        decoded = false;
        if (offset + 2 > input.length) {
            return offset;
        }
        int found = input[offset] & 0xff;
        if (found != tag) {
            throw new ConfigException(446, "Expected tag " + tag + " but found " + found);
        }
        int pos = offset + 1;
        int length = input[pos++] & 0xff;
        if (length > 0x80 && length <= 0x84) {
            int count = length & 0x7f;
            if (pos + count > input.length) {
                return offset;
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (input[pos++] & 0xff);
            }
        }
        if (length < 0 || (input[offset + 1] & 0xff) == 0x80 || (input[offset + 1] & 0xff) > 0x84) {
            throw new ConfigException(446, "Unsupported length for tag " + tag);
        }
        if (pos + length > input.length) {
            return offset;
        }
        contentsEnd = pos + length;
        int end = transform(input, pos);
        return decoded ? end : offset;
    }

    /** Decodes the contents starting at offset; by default they are kept as they are. */
    protected int transform(byte[] input, int offset) {
        contents = java.util.Arrays.copyOfRange(input, offset, contentsEnd);
        return decodeContents(input, contentsEnd);
    }

    /** Ends the decoding at offset, which must be the end of the contents. */
    protected int decodeContents(byte[] input, int offset) {
        if (offset != contentsEnd) {
            throw new ConfigException(446, "Element with tag " + tag + " has extra contents");
        }
        decoded = true;
        return offset;
    }

    /** Writes the whole element: tag, length and contents. */
    public void writeParams(EncodingBuffer os) throws ConfigException {
        EncodingBuffer body = new EncodingBuffer();
        body.write(contents);
        body.wrapInTag(tag);
        os.write(body.toByteArray());
    }
}
