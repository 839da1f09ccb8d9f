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

   /**
    * A SQL NULL argument.
    */
   protected boolean isNull(Object value) {
      return value == null;
   }
}
