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
    * The tables, and the views, of that name (null parts match any).
    */
   TableInfo[] getTableMetadata(String catalog, String schema, String table) throws Exception;

   TableInfo[] getViewMetadata(String catalog, String schema, String table) throws Exception;
}
