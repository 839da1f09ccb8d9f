package CalvoRio;

import java.sql.Types;

/**
 * STRING_AGG: the texts of the group's values joined with commas, in the order given.
 */
public class StringAggFunction extends AggregateFunctionBase {
   public StringAggFunction(boolean serverSide) {
      super("STRING_AGG", Types.VARCHAR, serverSide);
   }

   @Override
   protected Object first(Object value) throws Exception {
      return converter.getValueAsString(value, "");
   }

   @Override
   protected Object combine(Object result, Object value) throws Exception {
      return result + "," + converter.getValueAsString(value, "");
   }
}
