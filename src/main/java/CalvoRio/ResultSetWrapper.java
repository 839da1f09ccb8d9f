package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;
import cdata.sql.SqlStatement;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

/**
 * The rows of a JDBC result. Columns are described by the data access's readMetaInfos and values
 * read through its getResultValue and readTimestamp, so a subclass of the data access decides how
 * its driver's values are read. The wrapper owns the statement and closes it with the result.
 */
public class ResultSetWrapper implements IResultSet {
   private final Statement statement;
   private final ResultSet resultSet;
   private final int rowsAffected;
   private final AbstractRealDbAccess access;
   private final ColumnInfo[] columns;

   public ResultSetWrapper(Statement statement, ResultSet resultSet, SqlStatement sqlStatement, int rowsAffected, AbstractRealDbAccess access) throws Exception {
      this.statement = statement;
      this.resultSet = resultSet;
      this.rowsAffected = rowsAffected;
      this.access = access;
      List<? extends ColumnInfo> infos = access.readMetaInfos(resultSet, sqlStatement);
      this.columns = infos.toArray(new ColumnInfo[0]);
   }

   @Override
   public boolean next() throws Exception {
      return this.resultSet.next();
   }

   @Override
   public boolean previous() throws Exception {
      return this.resultSet.previous();
   }

   /**
    * Row -1 (RowPosition.FIRST_ROW) is before the first row. A forward-only result that has not
    * moved is there already, so it is not asked to move (a driver may refuse absolute on it).
    */
   @Override
   public boolean absolute(int row) throws Exception {
      if (row < 0 && this.resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY && this.resultSet.getRow() == 0) {
         return false;
      }
      return this.resultSet.absolute(row + 1);
   }

   @Override
   public void close() throws Exception {
      try {
         this.resultSet.close();
      } finally {
         if (this.statement != null) {
            this.statement.close();
         }
      }
   }

   @Override
   public ColumnInfo[] getMetadata() {
      return this.columns;
   }

   /**
    * The value as the column's type reads it; TIMESTAMP values are read in UTC when the data
    * access stores date-times in GMT.
    */
   @Override
   public Object getValue(int column) throws Exception {
      int type = this.columns[column].getDataType();
      if (type == Types.TIMESTAMP) {
         return this.access.readTimestamp(this.resultSet, column, this.access.storeGmtDateTime);
      }
      return this.access.getResultValue(this.resultSet, column, type);
   }

   /**
    * The value read by the driver as the given java.sql.Types code.
    */
   @Override
   public Object getValue(int column, int targetType) throws Exception {
      int index = column + 1;
      Object value;
      switch (targetType) {
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
         value = this.resultSet.getString(index);
         break;
      case Types.INTEGER:
         value = this.resultSet.getInt(index);
         break;
      case Types.BIGINT:
         value = this.resultSet.getLong(index);
         break;
      case Types.SMALLINT:
      case Types.TINYINT:
         value = this.resultSet.getShort(index);
         break;
      case Types.DOUBLE:
         value = this.resultSet.getDouble(index);
         break;
      case Types.FLOAT:
      case Types.REAL:
         value = this.resultSet.getFloat(index);
         break;
      case Types.DECIMAL:
      case Types.NUMERIC:
         value = this.resultSet.getBigDecimal(index);
         break;
      case Types.BIT:
      case Types.BOOLEAN:
         value = this.resultSet.getBoolean(index);
         break;
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
         value = this.resultSet.getBytes(index);
         break;
      case Types.DATE:
         value = this.resultSet.getDate(index);
         break;
      case Types.TIMESTAMP:
         value = this.access.readTimestamp(this.resultSet, column, this.access.storeGmtDateTime);
         break;
      default:
         return getValue(column);
      }
      return this.resultSet.wasNull() ? null : value;
   }

   @Override
   public int getColumnCount() {
      return this.columns.length;
   }

   @Override
   public int getRowsAffected() {
      return this.rowsAffected;
   }

   /**
    * A JDBC result is read to its end in one go, so there is no further page to watch for.
    */
   @Override
   public void addNextPageWatcher(INextPageWatcher watcher) {
   }
}
