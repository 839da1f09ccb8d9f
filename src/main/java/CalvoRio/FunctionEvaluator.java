package CalvoRio;

import cdata.sql.IFunction;
import cdata.sql.SqlFormulaColumn;

/**
 * Computes a function column; its function is the one the connection resolves for the name.
 */
public class FunctionEvaluator extends ComputedEvaluator {
   public FunctionEvaluator(SqlFormulaColumn column) {
      super(column);
   }

   public IFunction getFunction(EvaluationContext ctx) {
      return ctx.getFunction((SqlFormulaColumn) this.column);
   }
}
