package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

public class ToStringFunction
  extends FunctionBase
{
  public ToStringFunction()
  {
    super("TOSTRING", 12, 1, 1);
  }
  
  @Override
  public Object evaluate(FunctionEvaluationContext paramFunctionEvaluationContext, Object[] paramArrayOfObject)
    throws Exception
  {
    if (!hasValidArguments(paramArrayOfObject, true)) {
      return null;
    }
    // The first argument is converted with "" as the default. An empty argument array also yields
    // "".
    if ((paramArrayOfObject != null) && (paramArrayOfObject.length > 0)) {
      return valueConverter.getValueAsString(paramArrayOfObject[0], "");
    }
    return "";
  }
}
