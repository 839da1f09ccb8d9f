/*
 * Checks lookup, copying and filtering on TableInfoList over three entries: orders in schema s,
 * orders in schema t flagged true, and the view items carrying an InternalTableName of item_v.
 * Lookups by three-part name return an index or -1. Lookups by an out-of-range index or an unknown
 * name throw EvaluationException.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.TableInfo;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class TableInfoListTest {
   private static TableInfoList tables() {
      return new TableInfoList(new TableInfo[] {
         new TableInfo("c", "s", "orders", "TABLE", null, null, false, null),
         new TableInfo("c", "t", "orders", "TABLE", null, null, true, null),
         new TableInfo("c", "s", "items", "VIEW", null, null, false, Arrays.asList("InternalTableName", "item_v")) });
   }

   @Test
   void findsTablesByTheirThreePartNameOrByTableName() throws Exception {
      TableInfoList list = tables();
      assertEquals(1, list.findTableIndex("c", "t", "orders"));
      assertEquals(-1, list.findTableIndex("c", "x", "orders"));
      assertEquals("VIEW", list.getTableInfo("items").getTableType());
      // Index 3 is one past the last of the three entries.
      assertThrows(EvaluationException.class, () -> list.getTableInfo(3));
      assertThrows(EvaluationException.class, () -> list.getTableInfo("nothing"));
      TableInfoList picked = new TableInfoList();
      // The picked list follows call order: items by name first, then index 1, the orders in
      // schema t.
      picked.addFromKey(list, "items");
      picked.addElementAt(list, 1);
      assertEquals(2, picked.size());
      assertEquals("VIEW", picked.getTableInfo(0).getTableType());
      assertEquals("t", picked.getTableInfo(1).getSchemaName());
   }

   @Test
   void filtersDropHiddenTablesAndMatchInternalNames() {
      TableInfoList list = tables();
      // OPTION_1001 removes the entry whose boolean argument was true, leaving two, so its
      // three-part lookup now gives -1.
      list.filterBy(IndexedCollectionBase.OPTION_1001, null);
      assertEquals(2, list.size());
      assertEquals(-1, list.findTableIndex("c", "t", "orders"));

      // item_v matches the internal table name rather than the visible one, leaving only items.
      list.applyFilter(IndexedCollectionBase.EQUAL, "item_v", "TableName");
      assertEquals(1, list.size());
      assertEquals("items", list.getTableInfos()[0].getTableName());
   }
}
