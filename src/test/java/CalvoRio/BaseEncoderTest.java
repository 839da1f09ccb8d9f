/*
 * Checks the Base64 encoder in its unchunked and line-chunked forms: unpadded, padded and
 * stream-fed output, and the length the padded form predicts.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class BaseEncoderTest {
   private static String s(byte[] b) {
      return new String(b, StandardCharsets.US_ASCII);
   }

   @Test
   void unchunkedEncodesWithAndWithoutPadding() throws Exception {
      BaseEncoder e = BaseEncoder.create(false);
      byte[] hi = {'h', 'i'};
      assertEquals("aGk", s(e.encodeBytes(hi, 2)));
      assertEquals("aGk=", s(e.encodeBytesPadded(hi, 2)));
      // encodeStreamPadded takes each byte from a function of its index; a single 'h' fills one
      // group and gets two padding characters.
      assertEquals("aA==", s(e.encodeStreamPadded(i -> (byte) 'h', 1)));
      assertEquals(4, e.paddedLength(2));
   }

   @Test
   void chunkedBreaksLinesAt76() throws Exception {
      BaseEncoder e = BaseEncoder.create(true);
      byte[] data = new byte[58];
      byte[] out = e.encodeBytesPadded(data, 58);
      assertEquals(e.paddedLength(58), out.length);
      // 58 bytes make 20 groups, or 80 characters, so the break falls after character 76. Because
      // out.length equals paddedLength(58), that length counts the CRLF. The last group holds one
      // zero byte, hence AA==.
      assertEquals("\r\n", s(out).substring(76, 78));
      assertTrue(s(out).endsWith("AA=="));
   }
}
