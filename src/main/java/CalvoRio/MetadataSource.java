package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.SqlColumn;
import cdata.sql.SqlTable;

/**
 * Finds the metadata of a statement's column read in a table; null when the column is not found.
 */
public interface MetadataSource {
   ColumnInfo findColumn(SqlTable table, SqlColumn column) throws Exception;

   /**
    * findColumn under the name the column-mapped result set uses.
    */
   default ColumnInfo findColumnInfo(SqlTable table, SqlColumn column) throws Exception {
      return findColumn(table, column);
   }
}
