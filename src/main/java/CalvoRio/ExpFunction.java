package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import java.sql.Types;

public class ExpFunction extends BaseFunction
{
  public ExpFunction()
  {
    super("EXP", Types.DOUBLE, 1, 1);
  }

  @Override
  public Object evaluate(FunctionEvaluationContext ctx, Object[] parameters) throws Exception
  {
    checkArguments(parameters);

    if (isNull(parameters[0]))
      return null;

    // A null argument gives null, and the argument is read as a double before e is raised to it.
    double val = valueConverter.getValueAsDouble(parameters[0], 1.0D);
    return Math.pow(Math.E, val);
  }
}
