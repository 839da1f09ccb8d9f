/*
 * Checks that MultipartBodyStream writes the message's leading body and then each added part, each
 * preceded by --boundary CRLF and followed by CRLF. It closes with --B-- CRLF and then reports end
 * of stream.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class MultipartBodyStreamTest {
   private static MessagePart part(String s) {
      return new MessagePart(s.getBytes(StandardCharsets.US_ASCII));
   }

   @Test
   void writesThePartsBetweenBoundaries() throws Exception {
      MultipartMessage m = new MultipartMessage("B", part("body"));
      m.getParts().add(part("p0"));
      // An empty part still gets its own delimiter and trailing CRLF, which appears as
      // --B\r\n\r\n.
      m.getParts().add(part(""));
      InputStream in = new MultipartBodyStream(m);
      assertEquals("--B\r\nbody\r\n--B\r\np0\r\n--B\r\n\r\n--B--\r\n",
         new String(in.readAllBytes(), StandardCharsets.US_ASCII));
      // Once the content is read, a further read returns -1 instead of repeating or throwing.
      assertEquals(-1, in.read());
   }
}
