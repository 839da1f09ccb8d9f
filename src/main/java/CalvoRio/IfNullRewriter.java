/*
 * Turns a two-argument IFNULL formula column into a CASE formula column. matches accepts only a
 * formula named IFNULL, in any letter case, with exactly two parameters. rewrite relies on that
 * check: it casts the column and reads parameters 0 and 1 without testing them. The output
 * parameters are a leading null, the criterion x IS NOT NULL, then x, then y. The same x
 * expression object is referenced both in the criterion and as the first result. An alias on the
 * original column is carried over to the CASE.
 */
package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlValueExpression;

/**
 * Rewrites IFNULL(x, y) to CASE WHEN x IS NOT NULL THEN x ELSE y END.
 */
final class IfNullRewriter implements ColumnRewriter
{
   /**
    * Name of the function.
    */
   private static final String NAME = "IFNULL";


   @Override
   public SqlExpression rewrite(SqlColumn column)
         throws Exception
   {
      SqlFormulaColumn formula = (SqlFormulaColumn)column;

      // Input parameters.
      SqlExpression defaultObj =
         formula.getParameters().get(0);

      SqlExpression defaultValue =
         formula.getParameters().get(1);

      // Prepare output.
      SqlCollection parameters = new SqlCollection();
      // The leading null entry comes before the WHEN criterion in the CASE parameter list.
      parameters.add(null);
      parameters.add(new SqlCriteria(
         defaultObj,
         ComparisonType.IS_NOT,
         SqlValueExpression.getNullValueInstance()));
      parameters.add(defaultObj);
      parameters.add(defaultValue);

      // Return the output.
      if (formula.hasAlias())
      {
         return new SqlFormulaColumn(
            "CASE", formula.getAlias(), parameters);
      }
      return new SqlFormulaColumn("CASE", parameters);
   }

   @Override
   public boolean matches(SqlColumn column)
   {
      if (!(column instanceof SqlFormulaColumn))
      {
         return false;
      }
      SqlFormulaColumn formula = (SqlFormulaColumn)column;

      // Check and get parameters.
      return StringUtil2.equalsIgnoreCase(
            NAME, formula.getColumnName())
         && 2 == formula.getParameters().size();
   }
}
