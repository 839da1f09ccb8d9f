/*
 * Arcsine SQL function: a null argument gives null, otherwise the argument is converted to a
 * double and passed to Math.asin.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import java.sql.Types;

public class AsinFunction extends FunctionBase
{
  public AsinFunction()
  {
    super("ASIN", Types.DOUBLE, 1, 1);
  }

  @Override
  public Object evaluate(FunctionEvaluationContext ctx, Object[] parameters) throws Exception
  {
    checkArguments(parameters);
    if (isNull(parameters[0])) {
      return null;
    }
    // A value that cannot be converted becomes 0.0, giving asin(0) = 0. Inputs outside [-1, 1]
    // give NaN, as Math.asin defines.
    return toResult(Math.asin(converter.getValueAsDouble(parameters[0], 0.0D)));
  }
}
