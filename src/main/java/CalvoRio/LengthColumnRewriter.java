package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;

/**
 * Rewrites LENGTH calls.
 */
class LengthColumnRewriter
  extends BaseColumnRewriter
  implements ColumnRewriter
{
  private static final String FUNCTION_NAME = "LENGTH";
  
  // LENGTH(x) becomes CHAR_LENGTH(RTRIM(x)).
  @Override
  public SqlExpression rewrite(SqlColumn paramSqlColumn)
    throws Exception
  {
    SqlCollection localSqlCollection1 = ((SqlFormulaColumn)paramSqlColumn).getParameters();
    // Only one-argument calls are rewritten. Any other arity is returned unchanged.
    if (localSqlCollection1.size() == 1)
    {
      // RTRIM receives the original parameter collection itself.
      SqlFormulaColumn localSqlFormulaColumn = new SqlFormulaColumn("RTRIM", localSqlCollection1);
      
      SqlCollection localSqlCollection2 = new SqlCollection<>(1);
      localSqlCollection2.add(localSqlFormulaColumn);
      return replaceFunction("CHAR_LENGTH", localSqlCollection2, (SqlFormulaColumn)paramSqlColumn);
    }
    return paramSqlColumn;
  }
  
  @Override
  public boolean matches(SqlColumn paramSqlColumn)
  {
    return isFunctionCall("LENGTH", paramSqlColumn);
  }
}
