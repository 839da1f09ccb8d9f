package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlFormulaColumn;

/**
 * Makes the evaluators of function and constant columns; other columns have none.
 */
public class EvaluatorFactory {
   public ColumnEvaluator create(SqlColumn column) {
      if (column instanceof SqlFormulaColumn) {
         return new FunctionEvaluator((SqlFormulaColumn) column);
      }
      if (column instanceof SqlConstantColumn) {
         return new ComputedEvaluator(column);
      }
      return null;
   }
}
