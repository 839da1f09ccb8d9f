/*
 * Exercises RsbItem attribute storage: indexed multi-values written as name#n, rejected names,
 * case handling and namespace lookup, copy and merge, and pattern collection through
 * AttributeUtil.findSpec. Each test builds its own item, so no state carries over.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The attributes of a script item: multi-values, namespaces, copies and lookups.
 */
class RsbItemTest {

   @Test
   void multiValuesAreKeptByIndex() throws Exception {
      RsbItem item = new RsbItem(true);
      // Setting only tag#2 pads the first slot with an empty string, and getValues lists values in
      // index order.
      item.setValue("tag#2", "b", false);
      assertEquals(Arrays.asList("", "b"), item.getValues("tag"));
      // Asking for index -1 while the name holds two values throws, and the message refers to the
      // attrname#1 form.
      assertTrue(assertThrows(EvaluationException.class, () -> item.getValue("tag", -1)).getMessage().contains("attrname#1"));
      // getValue counts from 0, so index 1 returns tag#2's "b".
      assertEquals("b", item.getValue("tag", 1));
      item.setValue("tag#2", null, false);
      // Setting tag#2 to null removes it, leaving only the padding.
      assertEquals(Arrays.asList(""), item.getValues("tag"));
   }

   @Test
   void invalidAndMetaNamesCannotBeSet() throws Exception {
      RsbItem item = new RsbItem(true);
      // A trailing # with no index is refused as a meta attribute.
      assertTrue(assertThrows(EvaluationException.class, () -> item.setValue("tag#", "x", false)).getMessage().contains("meta attribute"));
      assertThrows(EvaluationException.class, () -> item.setValue("a b", "x", false));
      // tag#0 with the final flag true returns false instead of throwing.
      assertFalse(item.setValue("tag#0", "x", true));
      // addValue refuses a name that carries an index.
      assertThrows(EvaluationException.class, () -> item.addValue("tag#1", "x"));
   }

   /**
    * A case-insensitive item keeps names lower-cased; a name without namespace is looked up in the
    * item's namespaces.
    */
   @Test
   void lookupUsesCaseAndNamespaces() throws Exception {
      RsbItem item = new RsbItem(false);
      item.setValue("other:Catalog", "Main", false);
      // The namespaced attribute is not found by its bare name while the item has no namespaces.
      assertNull(item.getValues("catalog"));
      item.setNamespaces(new Vector<String>(Arrays.asList("other")));
      // Once "other" is in the namespace list, the bare, lower-case "catalog" finds the value
      // stored as other:Catalog.
      assertEquals("Main", item.getValue("catalog", -1));
      // setCaseSensitive(false) throws for this item, which already holds an attribute.
      assertThrows(EvaluationException.class, () -> item.setCaseSensitive(false));
   }

   @Test
   void copiesAndMergesAreIndependent() throws Exception {
      RsbItem item = new RsbItem(true);
      item.addValue("a", "1");
      RsbItem copy = RsbItem.copyOf(item);
      copy.appendValue("a", "2");
      // The copy does not share its value list with the original, so appending to it leaves one
      // value in item.
      assertEquals(1, item.getValues("a").size());
      RsbItem insensitive = new RsbItem(false);
      insensitive.merge(copy);
      // Merging into a case-insensitive item keeps both values of a.
      assertEquals(Arrays.asList("1", "2"), insensitive.getValues("a"));
      // null removes every attribute.
      insensitive.removeAttributes(null);
      assertTrue(insensitive.getAttributes().isEmpty());
   }

   /**
    * collectMatching: a pattern name matches by wildcard, an open-ended spec expands to name#1..n,
    * and a namespace must match the spec's.
    */
   @Test
   void collectMatchingFindsNamesBySpec() throws Exception {
      RsbItem item = new RsbItem(true);
      item.setValue("tag#1", "a", false);
      item.setValue("tag#2", "b", false);
      item.setValue("title", "t", false);
      item.setValue("x:tail", "n", false);
      HashMap found = new HashMap();
      // The wildcard spec yields two entries from these four names.
      item.collectMatching(AttributeUtil.findSpec("t*", true), found, true);
      assertEquals(2, found.size());
      found.clear();
      item.collectMatching(AttributeUtil.findSpec("tag#", true), found, true);
      // The open-ended tag# spec expands to each stored index.
      assertTrue(found.containsKey("tag#1") && found.containsKey("tag#2"));
      found.clear();
      item.collectMatching(AttributeUtil.findSpec("x:ta*", true), found, true);
      // The namespaced spec matches only x:tail; the tag and title names have no namespace.
      assertEquals(1, found.size());
   }
}
