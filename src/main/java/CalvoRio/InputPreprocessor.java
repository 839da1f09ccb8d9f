package CalvoRio;

import java.nio.charset.StandardCharsets;

/**
 * Strips a PEM wrapper from input that arrives in chunks: the "-----BEGIN" line and everything from
 * the "-----END" line on. Until the first bytes show whether the wrapper is there they are held
 * back. process gives true when getBuffer, getOffset and getLength hold what stands for the chunk;
 * isEncoded tells that a wrapper was found, so the body is Base64.
 */
class InputPreprocessor {
    private static final byte[] BEGIN = "-----BEGIN".getBytes(StandardCharsets.US_ASCII);
    private static final int UNDECIDED = 0, PLAIN = 1, BEGIN_LINE = 2, BODY = 3, END_LINE = 4;
    private final ByteQueue held = new ByteQueue();
    private int state = UNDECIDED;
    private byte[] buffer = ByteConstants.EMPTY_BYTES;

    public boolean process(byte[] data, int offset, int length) {
        if (state == PLAIN) {
            return false;
        }
        ByteQueue out = new ByteQueue();
        for (int i = offset; i < offset + length; i++) {
            byte c = data[i];
            switch (state) {
                case UNDECIDED:
                    held.appendByte(c);
                    if (c != BEGIN[held.size() - 1]) {
                        state = PLAIN;
                        out.append(held.toByteArray());
                    } else if (held.size() == BEGIN.length) {
                        state = BEGIN_LINE;
                    }
                    break;
                case PLAIN:
                    out.appendByte(c);
                    break;
                case BEGIN_LINE:
                    if (c == '\n') {
                        state = BODY;
                    }
                    break;
                case BODY:
                    if (c == '-') {
                        state = END_LINE;
                    } else {
                        out.appendByte(c);
                    }
                    break;
                default:
                    break;
            }
        }
        buffer = out.toByteArray();
        return true;
    }

    public boolean isEncoded() {
        return state >= BEGIN_LINE;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getOffset() {
        return 0;
    }

    public int getLength() {
        return buffer.length;
    }
}
