/*
 * Rewrites a one-argument LENGTH formula column as OCTET_LENGTH with the same parameters. matches
 * accepts only SqlFormulaColumn instances named LENGTH, ignoring case, with exactly one parameter;
 * rewrite keeps an existing alias and otherwise names the result LENGTH, so the output column
 * keeps its name.
 */
package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;

final class OctetLengthRewriter implements ColumnRewriter {
   private static final String LENGTH_NAME = "LENGTH";

   @Override
   public SqlExpression rewrite(SqlColumn input) throws Exception {
      // Casts without a check, so call it only for columns that matches accepted.
      SqlFormulaColumn col = (SqlFormulaColumn)input;
      SqlFormulaColumn result = null;
      if (col.hasAlias()) {
         result = new SqlFormulaColumn("OCTET_LENGTH", col.getAlias(), col.getParameters());
      } else {
         result = new SqlFormulaColumn("OCTET_LENGTH", "LENGTH", col.getParameters());
      }

      return result;
   }

   @Override
   public boolean matches(SqlColumn column) {
      if (!(column instanceof SqlFormulaColumn)) {
         return false;
      } else {
         SqlFormulaColumn col = (SqlFormulaColumn)column;
         return StringUtil2.equalsIgnoreCase("LENGTH", col.getColumnName()) && 1 == col.getParameters().size();
      }
   }
}
