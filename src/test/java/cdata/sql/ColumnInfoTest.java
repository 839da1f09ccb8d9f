/*
 * Checks how ColumnInfo maps its boolean constructor arguments to flags. It also checks how extra
 * info on catalogs and columns is stored and carried over when a column is copied and converted to
 * MetaInfo. Extra info is given as a flat list of name-value pairs and is looked up ignoring case.
 */
package cdata.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

class ColumnInfoTest {
   @Test
   void booleansAreTakenInBuildColumnFlagsOrder() {
      // dbGenerated, ownedByDb, hidden, nullable, readOnly, key, autoIncrement
      ColumnInfo c = new ColumnInfo(0, "c", "s", "t", "x", Types.INTEGER, 0, 10, 0, 0,
            false, false, false, true, false, true, false, null, null, (List<String>) null);
      // Nullable and key are the fourth and sixth booleans, the two passed as true.
      assertTrue(c.getIsNullable());
      assertTrue(c.getIsKey());
      assertFalse(c.getIsHidden() || c.getIsReadonly() || c.getIsAutoIncrement() || c.getIsDbGenerated()
            || c.getIsOwnedByDB());
   }

   @Test
   void catalogsAndColumnsCarryTheirExtraInfo() {
      // Extra info is a flat list of names, each followed by its value.
      CatalogInfo catalog = new CatalogInfo("main", Arrays.asList("Owner", "sa"));
      // A lookup for the lower-case owner finds Owner.
      assertEquals("sa", catalog.getExtraInfo("owner"));
      // Names are listed with their original case.
      assertArrayEquals(new String[] { "Owner" }, catalog.listExtraInfoNames());

      // The SystemDataType entry of text in the column's extra info becomes the data type name
      // after conversion.
      ColumnInfo column = new ColumnInfo(1, "c", "s", "t", "x", Types.VARCHAR, 0, 20, 0, 0,
            false, false, false, true, false, false, false, null, null, Arrays.asList("SystemDataType", "text"));
      Hashtable<String, String> extra = new Hashtable<>();
      extra.put("IsUpdateable", "false");
      // createFrom copies the column and adds the Hashtable entries; the conversion keeps table t
      // as the alias and keeps the nullable flag.
      MetaInfo meta = InfoUtilities.convertToMetaInfo(ColumnInfo.createFrom(column, extra));
      assertEquals("text", meta.getDataTypeName());
      assertEquals("false", meta.getExtraInfo("isupdateable"));
      assertEquals("t", meta.getTableAlias());
      assertTrue(meta.getIsNullable());
   }
}
