/*
 * Tests a streaming charset decoder that keeps an incomplete multi-byte sequence between calls and
 * either rejects or replaces bad bytes. Also tests an encoder that streams text out in chunks.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class CharsetCodecsTest {
   /**
    * Three UTF-8 bytes, so the sequence can be split in the middle of the character.
    */
   private static final byte[] EURO = "€".getBytes(StandardCharsets.UTF_8);

   @Test
   void euroSplitAcrossCallsDecodesWhole() throws Exception {
      StringBuilder out = new StringBuilder();
      CharsetTextDecoder d = new CharsetTextDecoder("utf-8", out::append);
      // Only 'a' comes out; the two leading euro bytes wait for the third.
      d.decodeBytes(new byte[] {'a', EURO[0], EURO[1]}, 0, 3);
      assertEquals("a", out.toString());
      d.decodeBytes(EURO, 2, 1);
      d.finish();
      assertEquals("a€", out.toString());
   }

   @Test
   void badBytesFailOrAreReplaced() throws Exception {
      // With no replacement string, an invalid byte throws instead of being replaced.
      CharsetTextDecoder strict = new CharsetTextDecoder(16, "utf-8", null, (c, o, n) -> { });
      assertThrows(EvaluationException.class, () -> strict.decodeBytes(new byte[] {(byte) 0xFF}, 0, 1));
      StringBuilder out = new StringBuilder();
      CharsetTextDecoder lenient = new CharsetTextDecoder(16, "utf-8", "?", out::append);
      // 0xFF becomes '?', and the lone euro lead byte, still incomplete at finish, becomes a
      // second '?'.
      lenient.decodeBytes(new byte[] {'x', (byte) 0xFF, EURO[0]}, 0, 3);
      lenient.finish();
      assertEquals("x??", out.toString());
      StringBuilder cut = new StringBuilder();
      CharsetTextDecoder dropped = new CharsetTextDecoder("utf-8", cut::append);
      // flush(true) discards the held partial sequence and writes nothing.
      dropped.decodeBytes(EURO, 0, 2);
      dropped.flush(true);
      assertEquals("", cut.toString());
   }

   @Test
   void encoderStreamsTextInChunks() throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The size of 8 is small, so the 3000-character text goes out in many chunks.
      CharsetStreamEncoder e = new CharsetStreamEncoder(8, "utf-8", out::write);
      String text = "x€".repeat(1500);
      e.write(text);
      // Writes only the € at offset 1.
      e.write(new char[] {'-', '€'}, 1, 1);
      e.finish();
      assertEquals(text + "€", out.toString(StandardCharsets.UTF_8));
   }
}
