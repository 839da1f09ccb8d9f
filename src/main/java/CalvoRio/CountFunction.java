package CalvoRio;

import java.sql.Types;

/**
 * COUNT: the number of non-NULL values of the group.
 */
public class CountFunction extends AggregateFunctionBase {
   public CountFunction(boolean serverSide) {
      super("COUNT", Types.INTEGER, serverSide);
   }

   @Override
   protected Object combine(Object result, Object value) {
      return result;
   }

   @Override
   protected Object finish(Object result, int count) {
      return Integer.valueOf(count);
   }
}
