/*
 * Runs a stored-procedure call once, in the constructor, and then serves its rows like any other
 * result set. The constructor executes the JDBC statement and copies each non-input parameter's
 * value back from the statement, also collecting it as a column. It then picks the rows: the
 * statement's own result set if it returned one, or else a single built row of output values.
 * Every IResultSet method forwards to the chosen rows.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The result of a procedure call. The call runs when this is built; the value of every output
 * parameter (directions 1, 2 and 3) is written back into its QueryParameter. The rows are those of
 * the result set the call returns or, when it returns none, one row of the output values.
 */
public class CallableResult implements IResultSet {
   private final IResultSet rows;

   public CallableResult(CallableStatement statement, QueryParameterCollection parameters, AbstractRealDbAccess access) throws Exception {
      try {
         statement.execute();
         ResultSet resultSet = statement.getResultSet();
         List<ColumnInfo> columns = new ArrayList<>();
         Vector values = new Vector();
         for (int i = 0; parameters != null && i < parameters.size(); i++) {
            QueryParameter parameter = parameters.get(i);
            if (parameter.getDirection() != QueryParameter.DIR_IN) {
               // JDBC numbers parameters from 1, so the parameter at index 0 is read from
               // statement position 1.
               parameter.setValue(access.getOutParameterValue(statement, i + 1));
               columns.add(new ColumnInfo(parameter.getName(), parameter.getDataType(), 0));
               values.add(parameter.getOriginalValue());
            }
         }
         // When a result set exists, the statement is handed to the wrapper and stays open.
         // Otherwise the output values are already copied, so the statement is closed here.
         if (resultSet != null) {
            this.rows = new ResultSetWrapper(statement, resultSet, null, -1, access);
         } else {
            Vector row = new Vector();
            // The outer vector is the row list and the inner one is the single row, with one value
            // per output column in parameter order.
            row.add(values);
            this.rows = ResultSetFactory.create(columns.toArray(new ColumnInfo[0]), row, 0);
            statement.close();
         }
      } catch (Exception e) {
         statement.close();
         throw e;
      }
   }

   @Override
   public boolean next() throws Exception {
      return this.rows.next();
   }

   @Override
   public boolean previous() throws Exception {
      return this.rows.previous();
   }

   @Override
   public boolean absolute(int row) throws Exception {
      return this.rows.absolute(row);
   }

   @Override
   public void close() throws Exception {
      this.rows.close();
   }

   @Override
   public ColumnInfo[] getMetadata() throws Exception {
      return this.rows.getMetadata();
   }

   @Override
   public Object getValue(int column) throws Exception {
      return this.rows.getValue(column);
   }

   @Override
   public Object getValue(int column, int targetType) throws Exception {
      return this.rows.getValue(column, targetType);
   }

   @Override
   public int getColumnCount() throws Exception {
      return this.rows.getColumnCount();
   }

   @Override
   public int getRowsAffected() throws Exception {
      return this.rows.getRowsAffected();
   }

   @Override
   public void addNextPageWatcher(INextPageWatcher watcher) {
      this.rows.addNextPageWatcher(watcher);
   }
}
