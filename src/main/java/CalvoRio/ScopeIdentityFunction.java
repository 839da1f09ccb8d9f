package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

/**
 * SCOPE_IDENTITY(): the last identity value the connection inserted, read from the evaluation's
 * "scope_identity" property; NULL before any insert.
 */
public class ScopeIdentityFunction extends FunctionBase {
   public ScopeIdentityFunction() {
      super("SCOPE_IDENTITY", -99, 0, 0);
   }

   @Override
   public boolean isPreEvaluatable() {
      return false;
   }

   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      return context == null ? null : context.getProperty("scope_identity");
   }
}
