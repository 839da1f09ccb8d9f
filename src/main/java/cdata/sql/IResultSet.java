package cdata.sql;

/**
 * A forward and backward readable set of rows. Column indexes are 0-based; getValue(column,
 * targetType) converts the value to the java.sql.Types code given.
 */
public interface IResultSet {
   boolean next() throws Exception;

   boolean previous() throws Exception;

   boolean absolute(int row) throws Exception;

   void close() throws Exception;

   ColumnInfo[] getMetadata() throws Exception;

   Object getValue(int column) throws Exception;

   Object getValue(int column, int targetType) throws Exception;

   int getColumnCount() throws Exception;

   int getRowsAffected() throws Exception;

   void addNextPageWatcher(INextPageWatcher watcher);
}
