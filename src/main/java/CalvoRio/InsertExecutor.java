package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorSource;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;

import java.util.Vector;

/**
 * Writes the rows of an INSERT into a table of the provider's local schema: each value goes to
 * the table's column of its insert column's name.
 */
public class InsertExecutor {
   private final PropertySource connection;
   private final TableDescriptor table;
   private int[] positions;

   public InsertExecutor(PropertySource connection, TableDescriptor table) {
      this.connection = connection;
      this.table = table;
   }

   /**
    * Finds the table's column of each insert column. An INSERT without a column list fills the
    * source's columns of the table (when it has them), which the table gets when it lacks them,
    * or else the table's own columns in order.
    */
   public void bindColumns(SqlCollection<SqlColumn> insertColumns, ColumnInfo[] columns) {
      if (insertColumns.size() == 0 && (columns == null || columns.length == 0)) {
         this.positions = new int[this.table.getColumnCount()];
         for (int i = 0; i < this.positions.length; i++)
            this.positions[i] = i;
         return;
      }
      int count = insertColumns.size() == 0 && columns != null ? columns.length : insertColumns.size();
      this.positions = new int[count];
      for (int i = 0; i < count; i++) {
         SqlColumn column = insertColumns.size() == 0 ? new SqlGeneralColumn(columns[i].getColumnName()) : insertColumns.get(i);
         this.table.addColumn(column);
         this.positions[i] = this.table.getColumnIndex(column.getColumnName());
      }
   }

   /**
    * Adds one row per VALUES row; a parameter marker takes the value given for it. Returns the
    * number of rows added.
    */
   public int insertValues(SqlCollection<SqlColumn> columns, SqlCollection<SqlExpression[]> values,
         QueryParameterCollection parameters) throws Exception {
      int count = 0;
      for (SqlExpression[] row : values) {
         Object[] rowValues = new Object[row.length];
         for (int i = 0; i < row.length; i++)
            rowValues[i] = BulkRowWriter.valueOf(row[i], parameters);
         addRow(rowValues);
         count++;
      }
      return count;
   }

   /**
    * Runs the SELECT as a statement of the connection (on the local schema when it reads "#TEMP"
    * tables) and adds each row it returns; returns the number of rows added.
    */
   public int insertFromSelect(SqlQueryStatement select, QueryParameterCollection parameters) throws Exception {
      IResultSet rs = new StatementFactory().createStatement(this.connection, new SqlParser(select)).execute(parameters);
      int count = 0;
      try {
         while (rs.next()) {
            Object[] rowValues = new Object[rs.getMetadata().length];
            for (int i = 0; i < rowValues.length; i++)
               rowValues[i] = rs.getValue(i);
            addRow(rowValues);
            count++;
         }
      } finally {
         rs.close();
      }
      return count;
   }

   private void addRow(Object[] values) throws Exception {
      if (values.length != this.positions.length)
         throw ErrorFactory.create(ErrorSource.STMT, "Column name or number of supplied values does not match table definition.");
      Vector row = new Vector(this.table.getColumnCount());
      row.setSize(this.table.getColumnCount());
      for (int i = 0; i < values.length; i++)
         row.set(this.positions[i], values[i]);
      this.table.addRow(row);
   }
}
