package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlInsertStatement;
import cdata.sql.SqlParser;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

import java.sql.Types;

/**
 * Normalizes the values of an INSERT for a source that keeps booleans as such: once the table's
 * columns are given (AllowNormalizeBitAsBool), a bit value 1 or 0 written for a BIT or BOOLEAN
 * column becomes the boolean TRUE or FALSE. Without the columns nothing is changed.
 */
public class InsertNormalizer {
  private ColumnInfo[] columns;

  /**
   * For the statements of this connection.
   */
  public InsertNormalizer(ConnectionContext context) {
  }

  public void setColumns(ColumnInfo[] columns) {
    this.columns = columns;
  }

  /**
   * True when a value was changed.
   */
  public boolean modify(SqlParser parser) throws Exception {
    SqlInsertStatement insert = parser.getInsert();
    if (this.columns == null || insert == null || insert.getValues() == null)
      return false;
    boolean modified = false;
    SqlCollection<SqlColumn> names = insert.getColumns();
    for (SqlExpression[] row : insert.getValues()) {
      for (int i = 0; i < row.length && i < names.size(); i++) {
        ColumnInfo column = find(names.get(i).getColumnName());
        if (column == null || (column.getDataType() != Types.BIT && column.getDataType() != Types.BOOLEAN)
            || !(row[i] instanceof SqlValueExpression) || !row[i].isEvaluatable())
          continue;
        SqlValue value = row[i].evaluate();
        String text = value.getValueAsString(null);
        if (value.getValueType() == SqlValueType.NUMBER && ("1".equals(text) || "0".equals(text))) {
          row[i] = new SqlValueExpression(SqlValueType.BOOLEAN, "1".equals(text) ? "TRUE" : "FALSE");
          modified = true;
        }
      }
    }
    return modified;
  }

  private ColumnInfo find(String name) {
    for (ColumnInfo column : this.columns)
      if (StringUtil2.equalsIgnoreCase(column.getColumnName(), name))
        return column;
    return null;
  }
}
