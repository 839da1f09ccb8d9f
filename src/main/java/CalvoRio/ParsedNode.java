package CalvoRio;

/**
 * Base of the resumable DER nodes. parse(input, offset) reads the tag and length once, then hands
 * the contents to parseChildren, which takes what has arrived and returns the offset reached;
 * the next call, with the bytes after that offset, goes on where it stopped, until complete is
 * set. decode(input, offset) reads a whole element, once: with too few bytes it returns the
 * offset unchanged and decoded stays false, so the caller can try again with more; once decoded,
 * it returns the offset given. By default the contents wait until they have all arrived and then
 * go to transform.
 */
abstract class ParsedNode {
    /** The tag this node is written with and expects. */
    protected int tag;
    /** True once the whole element has been read; complete is the same flag for parse. */
    public boolean decoded;
    public boolean complete;
    /** The contents octets as read, or as set for writing by the primitive nodes. */
    protected byte[] contents = ByteConstants.EMPTY_BYTES;
    /** Where the contents being decoded end in the input of the current call (it may lie beyond it). */
    protected int contentsEnd;
    /** The length given in the header (0 for an indefinite length), the header's size, and the same length again. */
    public int length;
    public int headerLength;
    public int contentLength;
    public boolean indefiniteLength;
    /** The size of the input of the current call. */
    protected int limit;
    /** Asks parseLength to keep the tag and length octets as read (SetOfAttributeValuesNode). */
    protected boolean preserveEncoding;
    /** Whether the node may be read in part only; ContainerNode clears it on its children, and no node reads it yet. */
    protected boolean partial;
    private boolean headerRead;
    /** Contents octets taken by earlier calls. */
    private int consumed;

    protected int decode(byte[] input, int offset) {
        if (decoded) {
            return offset;
        }
        decoded = complete = headerRead = false;
        consumed = 0;
        int end = parse(input, offset);
        return decoded ? end : offset;
    }

    public int parse(byte[] input, int offset) {
        if (complete) {
            return offset;
        }
        limit = input.length;
        if (!headerRead) {
            if (offset + 2 > input.length) {
                return offset;
            }
            int first = input[offset + 1] & 0xff;
            int count = first > 0x80 ? first & 0x7f : 0;
            if (offset + 2 + count > input.length) {
                return offset;
            }
            int found = input[offset] & 0xff;
            if (found != tag) {
                throw new ConfigException(446, "Expected tag " + tag + " but found " + found);
            }
            length = contentLength = parseLength(input, offset);
            headerLength = 2 + count;
            headerRead = true;
            offset += headerLength;
        }
        contentsEnd = offset + length - consumed;
        int end = parseChildren(input, offset);
        consumed += end - offset;
        if (complete || decoded) {
            complete = decoded = true;
        }
        return end;
    }

    /** The length given by the header at offset (the tag's position); 0 and indefiniteLength for 0x80. */
    public int parseLength(byte[] input, int offset) {
        int first = input[offset + 1] & 0xff;
        indefiniteLength = first == 0x80;
        if (first <= 0x80) {
            return first & 0x7f;
        }
        if (first > 0x84) {
            throw new ConfigException(446, "Unsupported length for tag " + tag);
        }
        int value = 0;
        for (int i = 0; i < (first & 0x7f); i++) {
            value = (value << 8) | (input[offset + 2 + i] & 0xff);
        }
        if (value < 0) {
            throw new ConfigException(446, "Unsupported length for tag " + tag);
        }
        return value;
    }

    /** Parses the contents from offset; by default once they have all arrived, through transform. */
    protected int parseChildren(byte[] input, int offset) {
        if (indefiniteLength) {
            throw new ConfigException(446, "Unsupported length for tag " + tag);
        }
        if (contentsEnd > input.length) {
            return offset;
        }
        int end = transform(input, offset);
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

    /** Called by a container once this child is complete. */
    public void finish() {
    }

    public void setPartial(boolean partial) {
        this.partial = partial;
    }

    public int readByte(byte[] input, int index) {
        return input[index] & 0xff;
    }

    /** Writes the whole element: tag, length and contents. */
    public void writeParams(EncodingBuffer os) throws ConfigException {
        os.write(element());
    }

    /** The element: tag, definite length and contents. */
    protected byte[] element() {
        EncodingBuffer body = new EncodingBuffer();
        body.write(contents);
        body.wrapInTag(tag);
        return body.toByteArray();
    }

    public void encode(EncodingBuffer os) throws ConfigException {
        encodeValue(os);
    }

    public void encodeValue(EncodingBuffer os) throws ConfigException {
        writeParams(os);
    }
}
