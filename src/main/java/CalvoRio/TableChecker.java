package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IDataAccess;
import cdata.sql.SqlTable;

/**
 * Tells whether a table is there on a data access: its metadata gives at least one column. A
 * metadata error counts as no table.
 */
public class TableChecker {
   public static boolean exists(IDataAccess dataAccess, SqlTable table) {
      ColumnInfo[] columns;
      try {
         columns = dataAccess.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
      } catch (Exception e) {
         return false;
      }
      return columns != null && columns.length > 0;
   }
}
