package CalvoRio;

import java.util.Base64;

/**
 * Decodes Base64 that arrives in chunks: characters outside the alphabet are skipped, and a group
 * of four left incomplete waits for the next chunk.
 */
class StreamDecoder {
    private final ByteQueue pending = new ByteQueue();

    public byte[] decode(byte[] data, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            byte c = data[i];
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/' || c == '=') {
                pending.appendByte(c);
            }
        }
        int whole = pending.size() - pending.size() % 4;
        byte[] groups = java.util.Arrays.copyOf(pending.getBuffer(), whole);
        pending.removeRange(0, whole);
        return Base64.getDecoder().decode(groups);
    }
}
