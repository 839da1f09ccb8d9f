/*
 * Tests the merging of flat name-value extra info lists and key lookup within them.
 */
package cdata.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ExtraInfoTest {
   @Test
   void laterKeyWinsWhenListsAreMerged() {
      // B in the first list and b in the second count as one key, and the merged entry keeps B's
      // position but takes the later spelling b and value 3.
      ExtraInfo info = ExtraInfo.of(Arrays.asList("A", "1", "B", "2"), Arrays.asList("b", "3"));
      assertEquals(Arrays.asList("A", "1", "b", "3"), info.toFlatList());
      assertEquals("3", info.getExtraInfo("B"));
   }

   @Test
   void keysAreFoundIgnoringCaseAndTheOtherPrefix() {
      // The OTHER: prefix is skipped when matching, so Foo finds OTHER:foo.
      assertEquals("v", InfoUtilities.getExtraInfo(Arrays.asList("OTHER:foo", "v"), "Foo"));
      assertEquals("w", InfoUtilities.getExtraInfo(Arrays.asList("Key", "w"), "KEY"));
      assertNull(InfoUtilities.getExtraInfo(Arrays.asList("OTHER:foo", "v"), "OTHER:bar"));
   }
}
