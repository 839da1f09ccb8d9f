/*
 * NEGATE(x), the unary minus: the parser turns -x into NEGATE(x) when x is not a number literal,
 * and the dialects print it back as -x; the engine evaluates it through this function.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.math.BigDecimal;
import java.sql.Types;

public class EngineExtensionFunction extends FunctionBase {

   public EngineExtensionFunction() {
      super("NEGATE", Types.NUMERIC, 1, 1);
   }

   /**
    * A NULL argument gives NULL; text that is not a number is an error.
    */
   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      if (isNull(args[0])) {
         return null;
      }
      BigDecimal number = converter.getValueAsDecimal(args[0], null);
      if (number == null) {
         throw ExceptionFactory.create(getName(), "The value '{0}' is not a number.", args[0]);
      }
      return number.negate();
   }
}
