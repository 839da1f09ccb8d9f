package CalvoRio;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * ADD(a, b): the sum of its two operands, computed exactly: ADD(1.5, 2) is 3.5.
 */
public class AddFunction extends ArithmeticFunction {

   public AddFunction() {
      super("ADD", Types.NUMERIC);
   }

   @Override
   protected Object compute(BigDecimal left, BigDecimal right) {
      return left.add(right);
   }
}
