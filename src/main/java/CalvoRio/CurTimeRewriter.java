/*
 * Rewrites a CURTIME formula column that has no arguments into CURRENT_TIME through
 * renameFunction. canRewrite picks out the CURTIME columns, and a call that has arguments is
 * returned unchanged.
 */
package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;

class CurTimeRewriter extends BaseColumnRewriter
  implements ColumnRewriter
{
  private static final String FUNCTION_NAME = "CURTIME";

  @Override
  public SqlExpression rewrite(SqlColumn column)
    throws Exception
  {
    SqlFormulaColumn formulaColumn = (SqlFormulaColumn)column;
    SqlCollection parameters = formulaColumn.getParameters();

    if (parameters.size() == 0) {
      return renameFunction("CURRENT_TIME", parameters, formulaColumn);
    }

    return column;
  }

  @Override
  public boolean canRewrite(SqlColumn column) {
    return isFunction("CURTIME", column);
  }
}
