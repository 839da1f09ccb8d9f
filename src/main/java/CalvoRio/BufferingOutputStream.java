/*
 * Collects written bytes in one reused RecordBuffer and passes it to the sink on flush, or as soon
 * as it holds 131072 bytes or more.
 */
package CalvoRio;

import java.io.IOException;
import java.io.OutputStream;

class BufferingOutputStream extends OutputStream {

  private RecordSink sink;
  private RecordBuffer buffer = new RecordBuffer();

  BufferingOutputStream(RecordSink sink) {
    this.sink = sink;
  }
  
  @Override
  public void write(int b) throws IOException {
    buffer.append((byte) b);
    if (buffer.size() >= 131072) {
      flush();
    }
  }
  
  @Override
  public void write(byte[] bytes, int offset, int len) throws IOException {
    buffer.append(ByteUtils.slice(bytes, offset, len), len);
    if (buffer.size() >= 131072) {
      flush();
    }
  }

  @Override
  public void flush() throws IOException {
    if (buffer.size() > 0) {
      // The sink receives the same buffer object each time, and it is cleared as soon as accept
      // returns.
      sink.accept(buffer);
      buffer.clear();
    }
  }
  
  @Override
  public void close() throws IOException {
    flush();
    buffer.clear();
    // Only this call gives the sink an empty buffer, because flush skips empty ones.
    sink.accept(buffer);
  }
  
}
