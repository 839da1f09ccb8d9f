/*
 * Checks that UInt64 wraps modulo 2^64 and reads int arguments as unsigned: adding -1 to zero adds
 * 0xFFFFFFFF, and 0x10000 * 0x10000 gives 2^32.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UInt64Test {
   @Test
   void wrapsModulo2To64AndReadsIntsAsUnsigned() {
      UInt64 max = new UInt64(-1L);
      assertEquals(0L, max.add(1).toLong());
      assertEquals(-1L, new UInt64(0L).subtract(1).toLong());
      assertEquals(0xFFFFFFFFL, new UInt64(0L).add(-1).toLong());
      assertEquals(1L << 32, UInt64.product(0x10000, 0x10000).toLong());
      assertTrue(max.compare(new UInt64(Long.MAX_VALUE)) > 0);
   }
}
