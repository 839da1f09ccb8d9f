package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorSource;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

import java.util.Vector;

/**
 * Writes the rows of an INSERT's VALUES into a staging table of the bulk store, one row per
 * VALUES row, in the order of the statement's columns. A parameter marker takes the value given
 * for it; any other value is evaluated.
 */
public class BulkRowWriter {
  private final TableStore store;
  private int width = -1;

  public BulkRowWriter(ConnectionContext context, TableStore store) {
    this.store = store;
  }

  /**
   * The columns the rows are written for (the staging table was made with them and their types):
   * every row must give one value per column.
   */
  public void defineColumns(SqlCollection<SqlColumn> columns, ColumnInfo[] columnTypes) {
    this.width = columns.size();
  }

  /**
   * Adds each row; returns the number of rows written.
   */
  public int writeRows(SqlCollection<SqlColumn> columns, SqlCollection<SqlExpression[]> rows,
      QueryParameterCollection parameters) throws Exception {
    int count = 0;
    for (SqlExpression[] row : rows) {
      if (row.length != (this.width < 0 ? columns.size() : this.width))
        throw ErrorFactory.create(ErrorSource.STMT, "Column name or number of supplied values does not match table definition.");
      Vector values = new Vector(row.length);
      for (SqlExpression expr : row)
        values.add(valueOf(expr, parameters));
      this.store.addRow(values);
      count++;
    }
    return count;
  }

  static Object valueOf(SqlExpression expr, QueryParameterCollection parameters) throws Exception {
    if (expr instanceof SqlValueExpression && ((SqlValueExpression) expr).isParameter()) {
      String name = ((SqlValueExpression) expr).getParameterName();
      if (parameters != null)
        for (QueryParameter p : parameters)
          if (StringUtil2.equalsIgnoreCase(p.getName(), name))
            return p.getOriginalValue();
      throw ErrorFactory.create(ErrorSource.STMT, "The parameter " + name + " has no value.");
    }
    SqlValue value = expr.evaluate();
    return value == null ? null : value.getOriginalValue();
  }
}
