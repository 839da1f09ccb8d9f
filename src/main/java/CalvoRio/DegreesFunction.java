/*
 * Implements DEGREES: a null argument yields null; otherwise the argument is read as a double,
 * with 0.0 passed as the converter's default, and multiplied by 180/π.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import java.sql.Types;

public class DegreesFunction extends FunctionBase {
   public DegreesFunction() {
      super("DEGREES", Types.DOUBLE, 1, 1);
   }

   @Override
   public Object evaluate(FunctionEvaluationContext ctx, Object[] args) throws Exception {
      this.checkArguments(args);
      // radians to degrees
      return this.isNull(args[0]) ? null : converter.getValueAsDouble(args[0], 0.0D) * 57.29577951308232D;
   }
}
