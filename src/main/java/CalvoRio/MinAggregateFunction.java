package CalvoRio;

/**
 * The MIN aggregate (MinFunction is the arraymin formatter): the smallest of the group's values.
 */
public class MinAggregateFunction extends AggregateFunctionBase {
   public MinAggregateFunction(boolean serverSide) {
      super("MIN", -99, serverSide);
   }

   @Override
   protected Object combine(Object result, Object value) throws Exception {
      return compare(value, result) < 0 ? value : result;
   }
}
