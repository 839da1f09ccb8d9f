package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.math.BigDecimal;

/**
 * Base of the aggregate descriptors (COUNT, SUM, MIN, ...). Built with serverSide the aggregate is
 * left to the source; evaluated here, the arguments are the group's values and NULLs are skipped.
 */
public abstract class AggregateFunctionBase extends FunctionBase {
   private final boolean serverSide;

   protected AggregateFunctionBase(String name, int returnType, boolean serverSide) {
      super(name, returnType, 0, -1);
      this.serverSide = serverSide;
   }

   @Override
   public boolean isAggregateFunction() {
      return true;
   }

   @Override
   public boolean isServerSideFunction() {
      return serverSide;
   }

   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] values) throws Exception {
      Object result = null;
      int count = 0;
      for (Object value : values == null ? new Object[0] : values) {
         if (!isNull(value)) {
            result = count++ == 0 ? first(value) : combine(result, value);
         }
      }
      return finish(result, count);
   }

   /**
    * The running result after the first non-NULL value.
    */
   protected Object first(Object value) throws Exception {
      return value;
   }

   protected abstract Object combine(Object result, Object value) throws Exception;

   /**
    * The aggregate of the group from the running result and the count of non-NULL values.
    */
   protected Object finish(Object result, int count) throws Exception {
      return result;
   }

   protected static BigDecimal number(Object value) throws Exception {
      BigDecimal number = converter.getValueAsDecimal(value, null);
      if (number == null) {
         throw FunctionErrors.create("Function", "The value '{0}' is not a number.", new Object[] { value });
      }
      return number;
   }

   /**
    * Numbers compare by value, other values by their text.
    */
   protected static int compare(Object a, Object b) throws Exception {
      if (a instanceof Number && b instanceof Number) {
         return number(a).compareTo(number(b));
      }
      if (a instanceof DateTimeValue && b instanceof DateTimeValue) {
         return ((DateTimeValue) a).compare((DateTimeValue) b);
      }
      return converter.getValueAsString(a, "").compareTo(converter.getValueAsString(b, ""));
   }
}
