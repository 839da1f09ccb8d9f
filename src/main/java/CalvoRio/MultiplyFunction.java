package CalvoRio;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * MULTIPLY(a, b): the product of its two operands, computed exactly: MULTIPLY(1.5, 2) is 3.0.
 */
public class MultiplyFunction extends ArithmeticFunction {

   public MultiplyFunction() {
      super("MULTIPLY", Types.NUMERIC);
   }

   @Override
   protected Object compute(BigDecimal left, BigDecimal right) {
      return left.multiply(right);
   }
}
