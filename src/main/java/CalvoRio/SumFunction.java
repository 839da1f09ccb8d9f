package CalvoRio;

/**
 * SUM: the exact sum of the group's numbers; NULL when all are NULL.
 */
public class SumFunction extends AggregateFunctionBase {
   public SumFunction(boolean serverSide) {
      this("SUM", serverSide);
   }

   protected SumFunction(String name, boolean serverSide) {
      super(name, -99, serverSide);
   }

   @Override
   protected Object first(Object value) throws Exception {
      return number(value);
   }

   @Override
   protected Object combine(Object result, Object value) throws Exception {
      return number(result).add(number(value));
   }
}
