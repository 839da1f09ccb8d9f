/*
 * Reads a fixed series of input streams one after another as if they were a single stream. The
 * index current moves forward whenever a stream reports end of input and never moves back. A null
 * entry raises IllegalStateException when reading reaches it.
 */
package CalvoRio;

import java.io.IOException;
import java.io.InputStream;

public class ConcatenatedInputStream extends BaseInputStream {
    private final InputStream[] streams;
    private int current;

    public ConcatenatedInputStream(InputStream... streams) {
        this.streams = streams;
        current = 0;
    }

    @Override
    public int read() throws IOException {
        // Past the last stream, every read returns -1.
        if (current >= this.streams.length) {
            return -1;
        }
        InputStream stream = this.streams[current];
        if (stream == null) {
            throw new IllegalStateException("Encountered invalid stream!");
        }
        int value = stream.read();
        // An exhausted stream moves to the next one and retries. Each run of empty streams adds
        // one level of recursion.
        if (value == -1) {
            ++current;
            return read();
        }
        return value;
    }

    @Override
    public int available() throws IOException {
        int result = 0;
        // Sums the estimates of the current stream and every stream after it.
        for (int i = this.current; i < this.streams.length; i++) {
            result += this.streams[i].available();
        }
        return result;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        int origoff = off;
        int remaining = len;
        // Keeps reading across streams until len bytes are filled or all streams are exhausted.
        // With streams of 3 and 5 bytes and len 6, it takes 3 from the first, then gets -1 and
        // moves on, then takes 3 from the second, and returns 6.
        while (this.current < this.streams.length && remaining > 0) {
            InputStream currentStream = this.streams[current];
            if (currentStream == null) {
                throw new IllegalStateException("Encountered invalid stream!");
            }
            int read = currentStream.read(b, off, remaining);
            if (read == -1) {
                this.current++;
                continue;
            }
            off += read;
            remaining -= read;
        }
        // -1 is returned only when no byte at all could be read.
        if (origoff == off) {
            return -1;
        }
        return off - origoff;
    }
}
