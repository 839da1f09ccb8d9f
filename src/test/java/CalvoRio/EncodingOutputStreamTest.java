/*
 * Checks the framing EncodingOutputStream puts around the data. The Framed subclass writes '<' as
 * the header and '>' as the footer. The test shows that the header comes before the first data
 * bytes, that close adds the footer once and ignores a second close, and that writing after close
 * throws. An empty stream still gets both header and footer.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.jupiter.api.Test;

class EncodingOutputStreamTest {
  private static class Framed extends EncodingOutputStream {
    Framed(ByteArrayOutputStream out) {
      super(out);
    }

    @Override
    protected void writeHeader() {
      // writeHeader cannot throw IOException here, while writeFooter can.
      writeByte('<');
    }

    @Override
    protected void writeFooter() throws IOException {
      writeCode('>');
    }
  }

  @Test
  void headerDataAndFooterReachTheStreamOnceClosed() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Framed stream = new Framed(out);
    stream.write("ab".getBytes());
    stream.write('c');
    stream.close();
    // A second close adds no second footer.
    stream.close();
    assertEquals("<abc>", out.toString());
    assertThrows(IOException.class, () -> stream.write(1));

    ByteArrayOutputStream empty = new ByteArrayOutputStream();
    // Closing with nothing written still produces both header and footer.
    new Framed(empty).close();
    assertEquals("<>", empty.toString());
  }
}
