/*
 * Forwards every write to an underlying stream and copies the same bytes into a TraceLog under a
 * category label. A preamble message is logged once, at construction and before any data, and only
 * when tracing is enabled.
 */
package CalvoRio;

import java.io.IOException;
import java.io.OutputStream;

class TracingOutputStream extends OutputStream {
  private TraceLog trace;
  private OutputStream out;
  private String label = "";

  public TracingOutputStream(OutputStream out, TraceLog trace, String category, String preamble) {
    this.out = out;
    this.trace = trace;
    label = category;
    writePreamble(preamble);
  }

  @Override
  public void write(int b) throws IOException {
    out.write(b);
    byte[] buf = new byte[1];
    // Masks to the low eight bits, as OutputStream.write(int) does, so the traced byte equals the
    // byte written.
    buf[0] = (byte)(b & 255);
    if (trace != null)
      trace.logBytes(label, buf, 0, buf.length);
  }

  @Override
  public void write(byte[] buf, int start, int len) throws IOException {
    out.write(buf, start, len);
    // Logged only after the underlying write returns, so a write that throws is not traced.
    if (trace != null)
      trace.logBytes(label, buf, start, len);
  }

  @Override
  public void flush() throws IOException {
    out.flush();
  }

  @Override
  public void close() throws IOException {
    out.close();
  }

  private void writePreamble(String message) {
    String s = message;
    if (trace != null && trace.isEnabled()) {
      // A null or empty preamble logs nothing.
      if (s == null || s.length() == 0)
        return; 
      // the preamble is always terminated by a blank line
      if (!s.endsWith("\r\n\r\n"))
        if (s.endsWith("\r\n")) {
          // With one CRLF already present, one more makes the blank line, e.g. "GET\r\n" becomes
          // "GET\r\n\r\n".
          s = s + "\r\n";
        } else {
          s = s + "\r\n\r\n";
        }  
      byte[] output = StringUtil.toBytes(s);
      trace.logBytes(label, output, 0, output.length);
    } 
  }
}
