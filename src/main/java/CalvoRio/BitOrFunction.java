package CalvoRio;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * BITOR(a, b): the bits set in either operand, read as 64-bit integers (a fraction is dropped).
 */
public class BitOrFunction extends ArithmeticFunction {

   public BitOrFunction() {
      super("BITOR", Types.BIGINT);
   }

   @Override
   protected Object compute(BigDecimal left, BigDecimal right) {
      return left.longValue() | right.longValue();
   }
}
