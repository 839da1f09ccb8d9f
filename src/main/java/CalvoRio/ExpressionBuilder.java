package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlTable;

/**
 * Builds a column reference: the name, alias and value of a column, qualified by a table.
 */
final class ExpressionBuilder {
  private SqlColumn column;
  private SqlTable table;

  public ExpressionBuilder column(SqlColumn column) {
    this.column = column;
    return this;
  }

  public ExpressionBuilder table(SqlTable table) {
    this.table = table;
    return this;
  }

  /**
   * The column is referred to by its name; an alias it was given is kept.
   */
  public SqlGeneralColumn build() {
    return new SqlGeneralColumn(this.table, this.column.getColumnName(), this.column.getAlias(), this.column.getValueExpr(), this.column.hasAlias());
  }
}
