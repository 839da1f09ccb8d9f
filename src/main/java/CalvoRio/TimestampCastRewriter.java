/*
 * Rewrites a TIMESTAMP(...) formula column into CAST(..., 'timestamp') and keeps its alias. With
 * two arguments they are first joined as CONCAT(a, ' ', b), so a date part and a time part become
 * one string; a single argument is cast directly. canRewrite limits this to formula columns named
 * TIMESTAMP with one or two arguments, and rewrite returns columns with other names unchanged.
 */
package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

final class TimestampCastRewriter implements ColumnRewriter {
   private static final String TIMESTAMP_TYPE = "TIMESTAMP";
   private static final SqlValueExpression SPACE_LITERAL = new SqlValueExpression(new SqlValue(SqlValueType.STRING, " "));
   private static final SqlValueExpression TIMESTAMP_LITERAL = new SqlValueExpression(new SqlValue(SqlValueType.STRING, "timestamp"));

   @Override
   public SqlExpression rewrite(SqlColumn column) throws Exception {
      if (!StringUtil2.equalsIgnoreCase("TIMESTAMP", column.getColumnName())) {
         return column;
      } else {
         // Callers must check canRewrite first, since this cast requires a SqlFormulaColumn.
         SqlFormulaColumn formula = (SqlFormulaColumn)column;
         SqlCollection<SqlExpression> args = new SqlCollection();
         if (formula.getParameters().size() == 2) {
            SqlCollection<SqlExpression> concatArgs = new SqlCollection();
            concatArgs.add(formula.getParameters().get(0));
            concatArgs.add(SPACE_LITERAL);
            concatArgs.add(formula.getParameters().get(1));
            args.add(new SqlFormulaColumn("CONCAT", concatArgs));
         } else {
            args.addAll(formula.getParameters());
         }

         // The type name becomes the final argument, so TIMESTAMP(d, t) ends up as CAST(CONCAT(d,
         // ' ', t), 'timestamp').
         args.add(TIMESTAMP_LITERAL);
         return new SqlFormulaColumn("CAST", formula.getAlias(), args);
      }
   }

   @Override
   public boolean canRewrite(SqlColumn column) {
      if (!(column instanceof SqlFormulaColumn)) {
         return false;
      } else {
         SqlFormulaColumn formula = (SqlFormulaColumn)column;
         return StringUtil2.equalsIgnoreCase("TIMESTAMP", formula.getColumnName()) && (1 == formula.getParameters().size() || 2 == formula.getParameters().size());
      }
   }
}
