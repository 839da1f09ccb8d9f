package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

/**
 * SYSTEM_VARIABLE(name): the evaluation's property of that name, NULL when it is unknown.
 */
public class SystemVariableFunction extends FunctionBase {
   public SystemVariableFunction() {
      super("SYSTEM_VARIABLE", -99, 1, 1);
   }

   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      return isNull(args[0]) || context == null ? null : context.getProperty(converter.getValueAsString(args[0], null));
   }
}
