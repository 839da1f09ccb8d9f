package CalvoRio;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * SUBTRACT(a, b): the first operand minus the second, computed exactly: SUBTRACT(1.5, 2) is -0.5.
 */
public class SubtractFunction extends ArithmeticFunction {

   public SubtractFunction() {
      super("SUBTRACT", Types.NUMERIC);
   }

   @Override
   protected Object compute(BigDecimal left, BigDecimal right) {
      return left.subtract(right);
   }
}
