/*
 * Caps an in-memory stream at a byte budget, counting left down as bytes are handed out.
 */
package CalvoRio;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A stream that gives at most the first limit bytes of another.
 */
public class TruncatedStream extends InputStream {
    private final InputStream in;
    private long left;

    public TruncatedStream(ByteArrayInputStream in, int limit) {
        this.in = in;
        this.left = limit;
    }

    @Override
    public int read() {
        if (left <= 0) {
            return -1;
        }
        left--;
        try {
            return in.read();
        } catch (java.io.IOException e) {
            // A read error ends the stream as -1 instead of propagating.
            return -1;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws java.io.IOException {
        if (left <= 0) {
            return -1;
        }
        // With 4 left and len 10, at most 4 bytes are read.
        int n = in.read(b, off, (int) Math.min(len, left));
        if (n > 0) {
            left -= n;
        }
        return n;
    }
}
