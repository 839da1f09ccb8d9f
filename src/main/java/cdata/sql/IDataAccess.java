/*
 * Contract that a data source offers the engine: opening and closing it, transaction and isolation
 * control, catalog metadata returned as info arrays, and statement handling. Metadata methods take
 * catalog, schema and object names as separate strings. createStatement wraps an SQLQuery into the
 * IDataStatement that prepareQuery, executeQuery and cancelQuery take.
 */
package cdata.sql;

/**
 * A data source: connection and transaction control, catalog metadata, and statements. A data
 * access may wrap another one, which getNext returns.
 */
public interface IDataAccess {
   void connect() throws Exception;

   void disconnect() throws Exception;

   void testConnection() throws Exception;

   void reset() throws Exception;

   boolean getAutoCommit() throws Exception;

   void setAutoCommit(boolean autoCommit) throws Exception;

   void beginTransaction() throws Exception;

   void commitTransaction() throws Exception;

   void rollbackTransaction() throws Exception;

   int getIsolationLevel() throws Exception;

   void setIsolationLevel(int level) throws Exception;

   CatalogInfo[] getCatalogs() throws Exception;

   SchemaInfo[] getSchemas(String catalogName) throws Exception;

   /**
    * tableTypes restricts the listing to those table types.
    */
   TableInfo[] getTables(String catalogName, String schemaName, String tableName, String[] tableTypes)
         throws Exception;

   ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName, String columnName)
         throws Exception;

   PrimaryKeyInfo[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception;

   /**
    * direction tells whether the keys of the table itself or the keys referencing it are asked for.
    */
   ForeignKeyInfo[] getForeignKeys(String catalogName, String schemaName, String tableName, int direction)
         throws Exception;

   IndexInfo[] getIndexes(String catalogName, String schemaName, String tableName) throws Exception;

   SpInfo[] getProcedures(String catalogName, String schemaName, String procedureName) throws Exception;

   /**
    * Procedures and functions are listed apart but share the SpInfo and SpParameterInfo types.
    */
   SpParameterInfo[] getProcedureParameters(String catalogName, String schemaName, String procedureName)
         throws Exception;

   SpInfo[] getFunctions(String catalogName, String schemaName, String functionName) throws Exception;

   SpParameterInfo[] getFunctionParameters(String catalogName, String schemaName, String functionName)
         throws Exception;

   IDataStatement createStatement(SQLQuery query) throws Exception;

   PreparedResult prepareQuery(IDataStatement statement) throws Exception;

   /**
    * parameters supplies the values bound to the statement, and the rows are read through the
    * returned IResultSet.
    */
   IResultSet executeQuery(IDataStatement statement, QueryParameterCollection parameters, int options)
         throws Exception;

   void cancelQuery(IDataStatement statement) throws Exception;

   /**
    * Returns the data access this one wraps, for walking down a chain of wrappers.
    */
   IDataAccess getNext() throws Exception;
}
