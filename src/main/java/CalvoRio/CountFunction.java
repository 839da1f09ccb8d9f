package CalvoRio;

/**
 * COUNT: the number of non-NULL values of the group.
 */
public class CountFunction extends AggregateFunctionBase {
   public CountFunction(boolean serverSide) {
      super("COUNT", 4, serverSide);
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
