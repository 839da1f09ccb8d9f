package CalvoRio;

/**
 * MAX: the largest of the group's values.
 */
public class MaxFunction extends AggregateFunctionBase {
   public MaxFunction(boolean serverSide) {
      super("MAX", -99, serverSide);
   }

   @Override
   protected Object combine(Object result, Object value) throws Exception {
      return compare(value, result) > 0 ? value : result;
   }
}
