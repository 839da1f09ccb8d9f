/*
 * Checks small value holders: pair kinds and what reset does to their mode, a cloneable snapshot,
 * and a result list that casts its items on access. It also covers a named tree whose value
 * collection stops at the first matching node on each path, and a parse state that resets for
 * reuse.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SmallRecordsTest {
   @Test
   void pairsKeepTheirKindAndModeThroughReset() {
      assertEquals(1, new PairEntry("n", "v").getKind());
      ExtendedPair extended = new ExtendedPair("a", "b");
      extended.setMode(7);
      // reset does not clear the mode to zero here: the extended pair returns to 2, while the
      // defaulted pair below returns to 0.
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
      // items takes any object, but getElement casts to an entry, so a plain string fails there.
      assertThrows(ClassCastException.class, () -> list.getElement(1));
   }

   @Test
   void namedNodeCollectsOwnOrFirstMatchingDescendantsValues() {
      NamedNode root = new NamedNode("root");
      root.addValue("k", "r");
      NamedNode a = new NamedNode("a");
      a.addValue("k", "1");
      a.addValue("k", "2");
      NamedNode inner = new NamedNode("a");
      inner.addValue("k", "hidden");
      a.addChild(inner);
      NamedNode b = new NamedNode("b");
      NamedNode deep = new NamedNode("a");
      deep.addValue("k", "3");
      b.addChild(deep);
      root.addChild(a);
      root.addChild(b);
      java.util.ArrayList<String> out = new java.util.ArrayList<>();
      // A node named a gives its own values and is not searched further, so inner's value is
      // skipped. b does not match, so its child deep is searched, and root's own value is not
      // collected.
      root.collectValues("a", "k", out);
      assertEquals(java.util.List.of("1", "2", "3"), out);
      out.clear();
      root.collectValues(null, "k", out);
      root.collectValues("a", null, out);
      // Between them, the two calls with a null argument add only the root's own value.
      assertEquals(java.util.List.of("r"), out);
   }

   @Test
   void parseStateResetClearsForReuse() {
      ParseState p = new ParseState();
      p.setName("n");
      p.setComment("c");
      p.setDepth(3);
      p.setValid(true);
      p.reset();
      assertEquals("", p.getName());
      assertEquals("", p.getComment());
      assertEquals(0, p.getDepth());
      // reset empties the strings, zeroes the depth and clears the valid flag.
      assertFalse(p.isValid());
      p.setPrefix("x");
      assertEquals("x", p.getPrefix());
   }
}
