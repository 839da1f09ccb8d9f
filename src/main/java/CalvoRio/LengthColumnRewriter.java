/*
 * Column rewriter that replaces single-argument LENGTH calls with CHAR_LENGTH applied to RTRIM of
 * the same argument, so that trailing spaces are not counted.
 */
package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;

class LengthColumnRewriter
  extends BaseColumnRewriter
  implements ColumnRewriter
{
  private static final String FUNCTION_NAME = "LENGTH";
  
  // LENGTH(x) becomes CHAR_LENGTH(RTRIM(x)).
  @Override
  public SqlExpression rewrite(SqlColumn column)
    throws Exception
  {
    // The cast assumes matches() has already confirmed a LENGTH function call.
    SqlCollection parameters = ((SqlFormulaColumn)column).getParameters();
    if (parameters.size() == 1)
    {
      // The original parameter collection becomes RTRIM's argument list; any other argument count
      // returns the column unchanged.
      SqlFormulaColumn rtrimCall = new SqlFormulaColumn("RTRIM", parameters);
      
      SqlCollection charLengthParameters = new SqlCollection<>(1);
      charLengthParameters.add(rtrimCall);
      return replaceFunction("CHAR_LENGTH", charLengthParameters, (SqlFormulaColumn)column);
    }
    return column;
  }
  
  @Override
  public boolean matches(SqlColumn column)
  {
    return isFunctionCall("LENGTH", column);
  }
}
