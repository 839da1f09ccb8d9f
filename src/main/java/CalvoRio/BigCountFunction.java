/*
 * COUNT_BIG counts rows and reports the count as a BIGINT.
 */
package CalvoRio;

import java.sql.Types;

/**
 * COUNT_BIG: COUNT as a BIGINT.
 */
public class BigCountFunction extends AggregateFunctionBase {
   public BigCountFunction(boolean serverSide) {
      super("COUNT_BIG", Types.BIGINT, serverSide);
   }

   @Override
   protected Object combine(Object result, Object value) {
      return result;
   }

   /**
    * The values are never combined, so the result is only the row count, e.g. 3 rows give 3L.
    */
   @Override
   protected Object finish(Object result, int count) {
      return Long.valueOf(count);
   }
}
