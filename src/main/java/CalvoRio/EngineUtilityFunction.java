package CalvoRio;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * MOD(a, b): the remainder of a divided by b, with the sign of a, the % operator of an expression
 * the engine evaluates (see EngineFunction). A zero divisor is an error.
 */
public class EngineUtilityFunction extends ArithmeticFunction {

   public EngineUtilityFunction() {
      super("MOD", Types.NUMERIC);
   }

   @Override
   protected Object compute(BigDecimal left, BigDecimal right) throws Exception {
      checkDivisor(right);
      return left.remainder(right);
   }
}
