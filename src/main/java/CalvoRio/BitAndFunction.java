package CalvoRio;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * BITAND(a, b): the bits set in both operands, read as 64-bit integers (a fraction is dropped).
 */
public class BitAndFunction extends ArithmeticFunction {

   public BitAndFunction() {
      super("BITAND", Types.BIGINT);
   }

   @Override
   protected Object compute(BigDecimal left, BigDecimal right) {
      return left.longValue() & right.longValue();
   }
}
