/*
 * Drives the BER decoder that accepts indefinite-length and constructed encodings. The first test
 * feeds input cut into pieces, one call at a time. The second decodes a whole explicitly tagged
 * value and re-encodes it flat.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class BerIndefiniteDecoderTest {
   @Test
   void indefiniteOctetStringSplitAcrossCallsGoesToTheSink() {
      ByteArrayOutputStream sink = new ByteArrayOutputStream();
      BerIndefiniteDecoder d = new BerIndefiniteDecoder(sink::write);
      // 24 80 {04 03 "abc"} {04 02 "de"} 00 00, then a byte that is not part of it
      byte[][] chunks = {{0x24}, {(byte) 0x80, 0x04}, {0x03, 'a', 'b'}, {'c', 0x04, 0x02, 'd', 'e', 0}, {0, 0x55}};
      int offset = -1;
      for (byte[] chunk : chunks) {
         assertFalse(d.complete);
         // Each call resumes where the last one stopped, and decode returns the offset in the
         // current chunk just past what it consumed.
         offset = d.decode(chunk, 0);
      }
      assertTrue(d.complete);
      // The closing 00 00 ends at index 1 of the last chunk, so 0x55 is left for the caller.
      assertEquals(1, offset);
      assertEquals("abcde", sink.toString());
   }

   @Test
   void explicitTagWithConstructedChunksKeepsTheContents() {
      BerIndefiniteDecoder d = new BerIndefiniteDecoder();
      // [0] { 24 { 04 01 "x" } 04 01 "y" }, definite lengths
      byte[] der = {(byte) 0xa0, 8, 0x24, 3, 0x04, 1, 'x', 0x04, 1, 'y'};
      assertEquals(der.length, d.decode(der, 0));
      assertTrue(d.complete);
      EncodingBuffer out = new EncodingBuffer();
      d.encode(out);
      // The constructed piece x and the primitive y come back as one primitive OCTET STRING of
      // length 2.
      assertArrayEquals(new byte[] {0x04, 2, 'x', 'y'}, out.toByteArray());
      // A SEQUENCE (0x30) is not accepted and fails with code 446.
      assertEquals(446, assertThrows(ConfigException.class, () -> new BerIndefiniteDecoder().decode(new byte[] {0x30, 0}, 0)).getCode());
   }
}
