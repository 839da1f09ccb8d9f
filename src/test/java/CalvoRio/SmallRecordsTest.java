package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SmallRecordsTest {
   @Test
   void pairsKeepTheirKindAndModeThroughReset() {
      assertEquals(1, new PairEntry("n", "v").getKind());
      ExtendedPair extended = new ExtendedPair("a", "b");
      extended.setMode(7);
      extended.reset();
      assertEquals(2, extended.getMode());
      DefaultedPair defaulted = new DefaultedPair("a", "b");
      defaulted.setMode(7);
      defaulted.reset();
      assertEquals(0, defaulted.getMode());
   }

   @Test
   void snapshotCloneIsASeparateCopy() throws Exception {
      CloneableSnapshot s = new CloneableSnapshot();
      Object copy = s.clone();
      assertNotSame(s, copy);
      assertInstanceOf(CloneableSnapshot.class, copy);
   }

   @Test
   void resultListGivesEntriesAndRejectsOtherItems() {
      ListEntry entry = new ListEntry() { };
      ResultList list = new ResultList();
      list.items.add(entry);
      list.items.add("text");
      assertSame(entry, list.getElement(0));
      assertThrows(ClassCastException.class, () -> list.getElement(1));
   }
}
