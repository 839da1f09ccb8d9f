/*
 * Buffers an input stream in chunks of 4096 bytes and, when enabled, rewrites each bare LF as CR
 * LF while leaving existing CR LF pairs unchanged. Reads serve bytes from the buffer and call
 * fillBuffer when it runs dry, and unread pushes bytes back ahead of those still pending. endsInCr
 * carries the last byte of one chunk into the next, so a CR LF pair split across refills is not
 * doubled.
 */
package CalvoRio;

import java.io.IOException;
import java.io.InputStream;

class LineNormalizingInputStream extends InputStream {
    /**
     * Holds bytes already read and, when normalizing, already rewritten; the span from position to
     * count is the unread part.
     */
    private byte[] buffer = new byte[4096];
    private int position = 0;
    private int count = 0;
    private InputStream input = null;
    private boolean normalizeLineEndings = false;
    private boolean endsInCr = false;

    public LineNormalizingInputStream(InputStream input) {
        this.input = input;
    }

    public LineNormalizingInputStream(InputStream input, boolean normalizeLineEndings) {
        this(input);
        this.normalizeLineEndings = normalizeLineEndings;
    }

    /**
     * Counts buffered bytes plus what the source reports, never returning less than zero.
     */
    @Override
    public int available() throws IOException {
        int available = count - position + input.available();
        return available > 0 ? available : 0;
    }

    /**
     * Keeps refilling until length bytes are copied or the source ends, returning -1 only when
     * nothing was copied: asking for 10 with 4 left and the source done returns 4, then -1.
     */
    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        int total;
        int chunk;
        for (total = 0; total < length; total += chunk) {
            if (position >= count) {
                fillBuffer();
                if (count == 0) {
                    return total == 0 ? -1 : total;
                }
            }
            chunk = length - total;
            if (count - position < chunk) {
                chunk = count - position;
            }
            System.arraycopy(buffer, position, bytes, offset, chunk);
            position += chunk;
            offset += chunk;
        }
        return total;
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    /**
     * Masking with 0xFF returns bytes as 0..255 and keeps -1 for end of stream.
     */
    @Override
    public int read() throws IOException {
        if (position >= count) {
            fillBuffer();
            if (count == 0) {
                return -1;
            }
        }
        return buffer[position++] & 0xFF;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }

    /**
     * Places bytes in front of the unread data in a new buffer of at least 4096 bytes: 3 bytes
     * with 5 pending give count 8 and position 0.
     */
    public void unread(byte[] bytes) {
        int length = bytes.length + count - position;
        byte[] newBuffer = new byte[length > 4096 ? length : 4096];
        System.arraycopy(bytes, 0, newBuffer, 0, bytes.length);
        System.arraycopy(buffer, position, newBuffer, bytes.length, count - position);
        buffer = newBuffer;
        position = 0;
        count = length;
    }

    /**
     * Refills from the source and resets position; an ended source leaves count 0, which the read
     * methods treat as end of stream.
     */
    private void fillBuffer() throws IOException {
        if (normalizeLineEndings) {
            count = 0;
            position = 0;
            // Reads at most 4095 bytes so that one slot stays free.
            count = input.read(buffer, position, 4095);
            if (count < 0) {
                count = 0;
            }
            if (count > 0) {
                // Read one more byte so that a CR at the end keeps its LF.
                if (buffer[count - 1] == 13 && input.read(buffer, count, 1) == 1) {
                    count++;
                }
                // Turn every bare LF into CR LF.
                ByteQueue queue = new ByteQueue(count);
                // start marks the first byte not yet copied, so "a\nb\r\n" becomes "a\r\nb\r\n".
                int start = 0;
                for (int i = 0; i < count; i++) {
                    // A LF at index 0 is bare unless the previous chunk ended in CR (the extra
                    // byte read above may itself be a CR).
                    if (buffer[i] == 10 && (i == 0 ? !endsInCr : buffer[i - 1] != 13)) {
                        queue.append(buffer, start, i);
                        queue.append("\r\n");
                        start = i + 1;
                    }
                }
                if (start < count) {
                    queue.append(buffer, start, count);
                }
                endsInCr = buffer[count - 1] == 13;
                // A result of up to 4096 bytes goes back into the existing buffer; a longer one
                // replaces it with the queue's array.
                if (queue.size() <= 4096) {
                    System.arraycopy(queue.getBuffer(), 0, buffer, 0, queue.size());
                } else {
                    buffer = queue.getBuffer();
                }
                count = queue.size();
            }
        } else {
            count = 0;
            position = 0;
            count = input.read(buffer, position, 4096);
            if (count < 0) {
                count = 0;
            }
        }
    }
}
