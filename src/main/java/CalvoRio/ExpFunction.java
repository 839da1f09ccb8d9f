package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

public class ExpFunction extends BaseFunction
{
  public ExpFunction()
  {
    super("EXP", 8, 1, 1);
  }

  @Override
  public Object evaluate(FunctionEvaluationContext ctx, Object[] parameters) throws Exception
  {
    checkArguments(parameters);

    if (isNull(parameters[0]))
      return null;

    // A null argument gives null, and the argument is narrowed to float before e is raised to it.
    float val = valueConverter.getValueAsFloat(parameters[0], 1.0F);
    return Math.pow(Math.E, val);
  }
}
