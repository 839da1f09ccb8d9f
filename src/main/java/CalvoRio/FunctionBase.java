/*
 * Base of the SQL functions the engine evaluates itself: name, java.sql.Types return code and
 * argument range, the shared value converter and the argument checks.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import cdata.sql.IFunction;
import cdata.sql.IValueConverter;

public abstract class FunctionBase implements IFunction {
   /**
    * Turns argument values into the types a function works with; a value that cannot be
    * converted gives the default passed.
    */
   protected static final IValueConverter converter = new ValueConverter();

   /**
    * The same converter under the name some functions use.
    */
   protected static final IValueConverter valueConverter = converter;

   private final String name;
   private final int returnType;
   private final int minArgs;
   private final int maxArgs;

   /**
    * maxArgs -1 allows any number of arguments from minArgs up.
    */
   protected FunctionBase(String name, int returnType, int minArgs, int maxArgs) {
      this.name = name;
      this.returnType = returnType;
      this.minArgs = minArgs;
      this.maxArgs = maxArgs;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public int getReturnDataType(Object argumentTypes) {
      return returnType;
   }

   @Override
   public int getMinArgs() {
      return minArgs;
   }

   @Override
   public int getMaxArgs() {
      return maxArgs;
   }

   @Override
   public boolean isAggregateFunction() {
      return false;
   }

   @Override
   public boolean isServerSideFunction() {
      return false;
   }

   @Override
   public boolean isPreEvaluatable() {
      return true;
   }

   @Override
   public abstract Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception;

   /**
    * Throws the function's error when the number of arguments is outside its range.
    */
   protected void checkArguments(Object[] args) throws EvaluationException {
      int count = args == null ? 0 : args.length;
      if (count < minArgs || (maxArgs >= 0 && count > maxArgs)) {
         throw ExceptionFactory.create(name, "Wrong number of arguments for the function '{0}': {1}.", name, count);
      }
   }

   protected void validateArguments(Object[] args) throws EvaluationException {
      checkArguments(args);
   }

   /**
    * The count check of checkArguments; then, with nullsInvalid, false when an argument is null.
    */
   protected boolean checkArguments(Object[] args, boolean nullsInvalid) throws EvaluationException {
      checkArguments(args);
      for (int i = 0; nullsInvalid && args != null && i < args.length; i++) {
         if (isNull(args[i])) {
            return false;
         }
      }
      return true;
   }

   protected boolean hasValidArguments(Object[] args, boolean nullsInvalid) throws EvaluationException {
      return checkArguments(args, nullsInvalid);
   }

   protected Object toResult(double value) {
      return Double.valueOf(value);
   }

   /**
    * The value as a date and time the function may move freely: text is parsed, dates and
    * timestamps are read as they are; null, or a value that is no date, gives a copy of the
    * default (null when the default is null).
    */
   protected ExtendedDateTime toDateTime(FunctionEvaluationContext context, Object value, DateTimeValue defaultValue) throws Exception {
      DateTimeValue date = converter.getValueAsRSBDateTime(isNull(value) ? null : value, defaultValue);
      return date == null ? null : new ExtendedDateTime(date);
   }

   /**
    * A SQL NULL argument.
    */
   protected boolean isNull(Object value) {
      return value == null;
   }
}
