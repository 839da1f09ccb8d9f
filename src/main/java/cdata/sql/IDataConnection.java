package cdata.sql;

/**
 * The connection a data access works for: its named properties and its logger.
 */
public interface IDataConnection {
   String getConnectionProperty(String name);

   void setConnectionProperty(String name, String value) throws Exception;

   ILogger getLogger();

   /**
    * The columns of one of the connection's tables.
    */
   ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;
}
