/*
 * Tests PayloadFraming. frame appends a 00 00 FF FF tail, returns the same array when the tail is
 * already there, and returns null for null. unframe strips that tail, and when it is absent
 * appends a single zero byte. compress feeds successive calls into one raw deflate stream, with
 * its last flag ending that stream.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class PayloadFramingTest {
   private static final byte[] HELLO = "Hello".getBytes(StandardCharsets.US_ASCII);

   @Test
   void framesAndUnframesHello() {
      byte[] framed = PayloadFraming.frame(HELLO);
      assertArrayEquals(new byte[] {'H', 'e', 'l', 'l', 'o', 0, 0, (byte) 0xff, (byte) 0xff}, framed);
      // Input that already ends in the tail comes back as the very same array, not a copy.
      assertSame(framed, PayloadFraming.frame(framed));
      assertArrayEquals(HELLO, PayloadFraming.unframe(framed));
      assertArrayEquals(new byte[] {'H', 'e', 'l', 'l', 'o', 0}, PayloadFraming.unframe(HELLO));
      assertNull(PayloadFraming.frame(null));
   }

   @Test
   void compressGivesEachCallsDeflatedBytes() throws Exception {
      PayloadFraming framing = new PayloadFraming();
      // The first call, not marked final, ends on the flush tail, so its output can be inflated
      // before more data follows.
      byte[] first = framing.compress(HELLO, 0, 5, false);
      assertTrue(ByteQueue.endsWith(first, new byte[] {0, 0, (byte) 0xff, (byte) 0xff}));
      // Offset 1 and length 4 compress ello, and true ends the deflate stream.
      byte[] second = framing.compress(HELLO, 1, 4, true);
      // The true argument makes the inflater read raw deflate data with no zlib header, matching
      // compress's output.
      Inflater inflater = new Inflater(true);
      inflater.setInput(ByteUtils.concat(first, second));
      byte[] out = new byte[20];
      int n = inflater.inflate(out);
      assertEquals("Helloello", new String(out, 0, n, StandardCharsets.US_ASCII));
      assertTrue(inflater.finished());
      // Once a call has ended the stream, a further compress fails with ConfigException.
      assertThrows(ConfigException.class, () -> framing.compress(HELLO, 0, 5, false));
   }
}
