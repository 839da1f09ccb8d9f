package CalvoRio;

import cdata.sql.ColumnInfo;

/**
 * UpdateResultBuilder under the name InsertCommand uses.
 */
public class ResultSetBuilder extends UpdateResultBuilder {
  public ResultSetBuilder(PropertySource connection, ColumnInfo[] columns) {
    super(connection, columns);
  }
}
