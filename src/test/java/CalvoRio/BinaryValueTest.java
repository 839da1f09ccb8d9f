/*
 * Reads a context-tagged element holding a text string and a byte string, and checks that
 * malformed input raises ConfigException 446.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BinaryValueTest {
   @Test
   void readsTextThenBytesInsideTheTaggedElement() {
      // [0] { UTF8String "abc", OCTET STRING 01 02, NULL } then an element after it
      byte[] der = {(byte) 0xa0, 11, 0x0c, 3, 'a', 'b', 'c', 0x04, 2, 1, 2, 0x05, 0, 0x02, 1, 7};
      BinaryReader reader = new BinaryReader(der);
      BinaryValue v = new BinaryValue();
      v.read(reader, 0xa0);
      assertEquals("abc", v.value);
      assertArrayEquals(new byte[] {1, 2}, v.bytes);
      // read consumes the whole [0] element, all 11 content bytes with the NULL among them, so the
      // reader stands on the INTEGER after it.
      assertEquals(0x02, reader.peekTag());
   }

   @Test
   void wrongTagAndOverlongLengthAreError446() {
      ConfigException e = assertThrows(ConfigException.class,
            () -> new BinaryValue().read(new BinaryReader(new byte[] {0x30, 0}), 0xa0));
      assertEquals(446, e.getCode());
      // The outer length 4 fits the input, but the inner string claims 9 bytes where only 2
      // remain.
      e = assertThrows(ConfigException.class,
            () -> new BinaryValue().read(new BinaryReader(new byte[] {(byte) 0xa0, 4, 0x0c, 9, 'a', 'b'}), 0xa0));
      assertEquals(446, e.getCode());
   }
}
