package CalvoRio;

/**
 * One part of a multipart message, given as its bytes (headers and content as they are to be
 * sent); readByte hands them out one at a time and then -1.
 */
class MessagePart {
    private final byte[] content;
    private int position = 0;

    public MessagePart(byte[] content) {
        this.content = content;
    }

    public int readByte() {
        if (position >= content.length) {
            return -1;
        }
        return content[position++] & 0xFF;
    }
}
