package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.sql.Types;

/**
 * UTC_TIMESTAMP(): the current date and time in UTC, what GETUTCDATE gives without an argument.
 */
public class DefaultFunction extends FunctionBase {
   public DefaultFunction() {
      super("UTC_TIMESTAMP", Types.TIMESTAMP, 0, 0);
   }

   @Override
   public boolean isPreEvaluatable() {
      return false;
   }

   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      return new ExtendedDateTime(new ExtendedDateTime().toUtc());
   }
}
