/*
 * Checks the DER parameters of RC2 in CBC mode: decoding maps version 58 to 128 key bits, and
 * writing emits the version and then the IV. An unsupported size, or a key size asked for before
 * any decode, raises error 223.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RC2CipherTest {
   // RC2-CBCParameter { rc2ParameterVersion 58, iv 8 bytes }
   static final byte[] PARAMS = {0x30, 13, 0x02, 1, 58, 0x04, 8, 1, 2, 3, 4, 5, 6, 7, 8};

   @Test
   void version58DecodesAs128BitsAndEncodesBack() {
      RC2Cipher p = new RC2Cipher();
      // decode returns the number of bytes consumed, all 15 here: a SEQUENCE of length 13 holding
      // a one-byte INTEGER and an 8-byte OCTET STRING.
      assertEquals(PARAMS.length, p.decode(PARAMS, 0));
      assertTrue(p.decoded);
      assertEquals(128, p.getKeySize());
      EncodingBuffer out = new EncodingBuffer();
      p.writeParams(out);
      assertArrayEquals(PARAMS, out.toByteArray());
      p.setKeySize(40);
      out = new EncodingBuffer();
      // Only the header and the version are compared; the IV follows them.
      p.writeParams(out);
      // 160 needs a leading zero octet to stay positive
      assertArrayEquals(new byte[] {0x30, 14, 0x02, 2, 0, (byte) 160}, java.util.Arrays.copyOf(out.toByteArray(), 6));
   }

   @Test
   void partialInputWaitsAndOtherSizesAreError223() {
      RC2Cipher p = new RC2Cipher();
      // With 9 of the 15 bytes, decode reports nothing consumed and leaves the parameters
      // undecoded.
      assertEquals(0, p.decode(java.util.Arrays.copyOf(PARAMS, 9), 0));
      assertFalse(p.decoded);
      assertEquals(223, assertThrows(ConfigException.class, () -> p.setKeySize(56)).getCode());
      // With no decoded version there is no key size to report, so the getter fails the same way.
      assertEquals(223, assertThrows(ConfigException.class, () -> p.getKeySize()).getCode());
   }
}
