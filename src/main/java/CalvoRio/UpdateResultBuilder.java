package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IResultSet;

/**
 * Builds the result of a write statement: no rows, only the count of rows it changed (-1 when
 * the count is left out). ResultSetBuilder is this class under another name.
 */
public class UpdateResultBuilder {
  private final ColumnInfo[] columns;
  private int rowsAffected = -1;

  /**
   * The connection the result is for, and the columns it reports (none when null).
   */
  public UpdateResultBuilder(PropertySource connection, ColumnInfo[] columns) {
    this.columns = columns;
  }

  public UpdateResultBuilder setRowsAffected(int rowsAffected) {
    this.rowsAffected = rowsAffected;
    return this;
  }

  /**
   * The same as setRowsAffected.
   */
  public UpdateResultBuilder withRowsAffected(int rowsAffected) {
    return setRowsAffected(rowsAffected);
  }

  /**
   * The same as setRowsAffected.
   */
  public UpdateResultBuilder withCount(int rowsAffected) {
    return setRowsAffected(rowsAffected);
  }

  /**
   * The result reports no count (-1), as for a statement that changes no rows by nature.
   */
  public UpdateResultBuilder withoutCount() {
    return setRowsAffected(-1);
  }

  public IResultSet build() {
    return new UpdateResult(this.rowsAffected, this.columns);
  }
}
