package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Types;

/**
 * A result of made-up rows over the given columns, standing in for the source's rows when EXPLAIN
 * runs a query without ANALYZE. Each value is built for its column type and row number, so the
 * rows differ and can be read as that type.
 */
public class EmulatedResultSet implements IResultSet {
  private final ColumnInfo[] columns;
  private final int rowCount;
  private int currentRow = -1;

  public EmulatedResultSet(ColumnInfo[] columns, int rowCount) {
    this.columns = columns == null ? new ColumnInfo[0] : columns;
    this.rowCount = Math.max(0, rowCount);
  }

  @Override
  public boolean next() {
    if (this.currentRow < this.rowCount)
      this.currentRow++;
    return this.currentRow < this.rowCount;
  }

  @Override
  public boolean previous() {
    if (this.currentRow >= 0)
      this.currentRow--;
    return this.currentRow >= 0;
  }

  @Override
  public boolean absolute(int row) {
    this.currentRow = Math.max(-1, Math.min(row, this.rowCount));
    return this.currentRow >= 0 && this.currentRow < this.rowCount;
  }

  @Override
  public void close() {
  }

  @Override
  public ColumnInfo[] getMetadata() {
    return this.columns;
  }

  @Override
  public Object getValue(int column) throws Exception {
    if (this.currentRow < 0 || this.currentRow >= this.rowCount)
      throw new CacheMissException("ResultSet", "There is no current row.");
    ColumnInfo info = this.columns[column];
    return getValue(column, info.getColumnName(), info.getOrdinal(), this.currentRow);
  }

  /**
   * Character targets get the value's text; other targets get the value as built.
   */
  @Override
  public Object getValue(int column, int targetType) throws Exception {
    Object value = getValue(column);
    if (value != null && (targetType == Types.CHAR || targetType == Types.VARCHAR || targetType == Types.LONGVARCHAR
        || targetType == Types.NCHAR || targetType == Types.NVARCHAR))
      return value.toString();
    return value;
  }

  @Override
  public int getColumnCount() {
    return this.columns.length;
  }

  @Override
  public int getRowsAffected() {
    return -1;
  }

  /**
   * Every row is made on demand, so there is no further page to watch for.
   */
  @Override
  public void addNextPageWatcher(INextPageWatcher watcher) {
  }

  /**
   * The value of one column in one row (both counted from 0): numbers count the rows from 1,
   * booleans alternate, dates and times step a day from 2000-01-01, and text is the column name
   * with the row number.
   */
  protected Object getValue(int colIndex, String colName, int colOrd, int currentRow) {
    int n = currentRow + 1;
    switch (this.columns[colIndex].getDataType()) {
    case Types.TINYINT:
    case Types.SMALLINT:
    case Types.INTEGER:
      return Integer.valueOf(n);
    case Types.BIGINT:
      return Long.valueOf(n);
    case Types.REAL:
    case Types.FLOAT:
    case Types.DOUBLE:
      return Double.valueOf(n + 0.5);
    case Types.DECIMAL:
    case Types.NUMERIC:
      return BigDecimal.valueOf(n * 10 + 5, 1);
    case Types.BIT:
    case Types.BOOLEAN:
      return Boolean.valueOf(n % 2 == 1);
    case Types.DATE:
      return java.sql.Date.valueOf(java.time.LocalDate.of(2000, 1, 1).plusDays(currentRow));
    case Types.TIME:
      return java.sql.Time.valueOf(java.time.LocalTime.of(currentRow % 24, 0));
    case Types.TIMESTAMP:
      return java.sql.Timestamp.valueOf(java.time.LocalDateTime.of(2000, 1, 1, 0, 0).plusDays(currentRow));
    case Types.BINARY:
    case Types.VARBINARY:
    case Types.LONGVARBINARY:
      return (colName + n).getBytes(StandardCharsets.UTF_8);
    default:
      return colName + n;
    }
  }
}
