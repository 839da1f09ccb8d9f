package cdata.sql;

/**
 * Where column metadata comes from when it is not read through the connection.
 */
public interface IDataMetadata {
   /**
    * The columns of one table, or null when the table is not known.
    */
   ColumnInfo[] getColumnMetadata(String catalog, String schema, String table) throws Exception;

   /**
    * The tables, and the views, of that name (null parts match any); null from a source that
    * knows only columns.
    */
   default TableInfo[] getTableMetadata(String catalog, String schema, String table) throws Exception {
      return null;
   }

   default TableInfo[] getViewMetadata(String catalog, String schema, String table) throws Exception {
      return null;
   }
}
