/*
 * Copies every write both to a wrapped output stream and to a TraceSink, tagging the copy with a
 * fixed label. Either target may be null and is then skipped. flush and close reach only the
 * wrapped output, never the sink.
 */
package CalvoRio;

import java.io.IOException;
import java.io.OutputStream;

class TeeOutputStream extends OutputStream {

    private TraceSink sink = null;
    private String label = null;
    private byte[] singleByte = new byte[1];
    private OutputStream output = null;

    public TeeOutputStream(OutputStream output, TraceSink destination, String label) {
        this.sink = destination;
        this.label = label;
        this.output = output;
    }

    @Override
    public void write(int byteValue) throws IOException {
        if (this.output != null)
            this.output.write(byteValue);
        if (this.sink != null) {
            // Reuses one preallocated array and keeps only the low eight bits, so the sink
            // receives single bytes in the same label-and-array form as bulk writes.
            this.singleByte[0] = (byte)(byteValue & 0xFF);
            this.sink.write(this.label, this.singleByte, 0, 1);
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        // Routes through the ranged write so each target gets a single call; a null array throws
        // NullPointerException.
        this.write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int len) throws IOException {
        if (this.output != null)
            this.output.write(buffer, offset, len);
        if (this.sink != null) 
            this.sink.write(this.label, buffer, offset, len);
    }

    @Override
    public void flush() throws IOException {
        if (this.output != null)
            this.output.flush();
    }

    @Override
    public void close() throws IOException {
        if (this.output != null)
            this.output.close();
    }
}
