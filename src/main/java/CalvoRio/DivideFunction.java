package CalvoRio;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;

/**
 * DIVIDE(a, b): a divided by b. Two whole numbers divide as integers, so DIVIDE(7, 2) is 3, the
 * way the SQL / operator evaluates; otherwise the quotient has 16 significant digits. A zero
 * divisor is an error.
 */
public class DivideFunction extends ArithmeticFunction {

   public DivideFunction() {
      super("DIVIDE", Types.NUMERIC);
   }

   @Override
   protected Object compute(BigDecimal left, BigDecimal right) throws Exception {
      checkDivisor(right);
      if (left.scale() <= 0 && right.scale() <= 0) {
         return left.divideToIntegralValue(right);
      }
      return left.divide(right, MathContext.DECIMAL64);
   }
}
