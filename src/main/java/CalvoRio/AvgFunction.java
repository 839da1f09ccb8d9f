package CalvoRio;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * AVG: the sum of the group's numbers divided by their count; NULL when all are NULL.
 */
public class AvgFunction extends SumFunction {
   public AvgFunction(boolean serverSide) {
      super("AVG", serverSide);
   }

   @Override
   protected Object finish(Object result, int count) {
      return result == null ? null : ((BigDecimal) result).divide(BigDecimal.valueOf(count), MathContext.DECIMAL64);
   }
}
