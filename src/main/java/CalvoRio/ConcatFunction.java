/*
 * CONCAT implementation that validates its arguments with checkArguments, then joins every
 * argument's string form in order.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import java.sql.Types;

public class ConcatFunction extends BaseFunction
{

  private final boolean nullIfAnyNull;

  public ConcatFunction()
  {
    this(false);
  }

  public ConcatFunction(boolean nullIfAnyNull)
  {
    super("CONCAT", Types.VARCHAR, 1, -1);
    this.nullIfAnyNull = nullIfAnyNull;
  }

  @Override
  public Object evaluate(FunctionEvaluationContext context, Object[] args)
    throws Exception
  {
    checkArguments(args);

    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < args.length; i++)
    {
      Object value = args[i];

      // With the flag set, the first null argument ends the call with null, so ("a", null, "b")
      // gives null. Without the flag, the null is converted like any other value.
      if (nullIfAnyNull && isNull(value))
        return null;

      builder.append(converter.getValueAsString(value, ""));
    }

    return builder.toString();
  }
}
