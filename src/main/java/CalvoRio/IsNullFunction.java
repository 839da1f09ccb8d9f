/*
 * Returns the first argument, or the second when isNull deems the first NULL; the no-argument
 * constructor builds the form whose isServerSideFunction reports false.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

/**
 * ISNULL(value, replacement): the value, or the replacement when the value is NULL.
 */
public class IsNullFunction extends FunctionBase {
   private final boolean serverSide;

   public IsNullFunction() {
      this(false);
   }

   public IsNullFunction(boolean serverSide) {
      super("ISNULL", -99, 2, 2);
      this.serverSide = serverSide;
   }

   @Override
   public boolean isServerSideFunction() {
      return serverSide;
   }

   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      // Checks the argument array before either index is read.
      checkArguments(args);
      return isNull(args[0]) ? args[1] : args[0];
   }
}
