/*
 * Checks a DER SET of attribute values. Values of different string types decode and encode back
 * byte for byte, and a non-string child makes encode fail. An indefinite-length set can be fed in
 * chunks: parse returns the bytes it consumed, and complete turns true only after the
 * end-of-contents terminator.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SetOfAttributeValuesNodeTest {
   @Test
   void valuesOfAnyTypeDecodeAndEncodeBack() {
      // SET { UTF8String "ab", PrintableString "c" }
      byte[] der = {0x31, 7, 0x0c, 2, 'a', 'b', 0x13, 1, 'c'};
      SetOfAttributeValuesNode set = new SetOfAttributeValuesNode();
      // decode returns the bytes used: 2 of header plus 7 of content, 9 in all.
      assertEquals(der.length, set.decode(der, 0));
      assertEquals(2, set.childCount());
      EncodingBuffer out = new EncodingBuffer();
      set.encode(out);
      assertArrayEquals(der, out.toByteArray());
      set.addChild(new Asn1Integer());
      assertEquals(222, assertThrows(ConfigException.class, () -> set.encode(new EncodingBuffer())).getCode());
   }

   @Test
   void indefiniteLengthEndsAtTheTerminatorAcrossCalls() {
      SetOfAttributeValuesNode set = new SetOfAttributeValuesNode();
      // 31 80 {0c 01 "a"} 00 00, the value's contents in the second call
      assertEquals(4, set.parse(new byte[] {0x31, (byte) 0x80, 0x0c, 1}, 0));
      assertFalse(set.complete);
      // The a plus the two zero bytes of the terminator make 3, and the trailing byte is left
      // unread.
      assertEquals(3, set.parse(new byte[] {'a', 0, 0, 0x55}, 0));
      assertTrue(set.complete);
      assertEquals(1, set.childCount());
      // the first call ends right after the value, the second inside the terminator
      for (int split : new int[] {5, 6}) {
         SetOfAttributeValuesNode chunked = new SetOfAttributeValuesNode();
         byte[] der = {0x31, (byte) 0x80, 0x0c, 1, 'a', 0, 0};
         // With split 6 the single zero byte is not consumed, so the first call still stops at 5
         // and the whole terminator is passed again.
         assertEquals(5, chunked.parse(java.util.Arrays.copyOf(der, split), 0));
         assertEquals(2, chunked.parse(java.util.Arrays.copyOfRange(der, 5, 7), 0));
         assertTrue(chunked.complete);
         assertEquals(1, chunked.childCount());
      }
   }
}
