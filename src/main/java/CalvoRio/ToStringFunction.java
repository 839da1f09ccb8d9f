/*
 * TOSTRING(value): one-argument function that returns its argument as a string, passing an empty
 * string as the converter's fallback.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

public class ToStringFunction
  extends FunctionBase
{
  public ToStringFunction()
  {
    super("TOSTRING", java.sql.Types.VARCHAR, 1, 1);
  }
  
  @Override
  public Object evaluate(FunctionEvaluationContext context, Object[] parameters)
    throws Exception
  {
    if (!hasValidArguments(parameters, true)) {
      return null;
    }
    // Guards against a null or empty parameter array.
    if ((parameters != null) && (parameters.length > 0)) {
      return valueConverter.getValueAsString(parameters[0], "");
    }
    return "";
  }
}
