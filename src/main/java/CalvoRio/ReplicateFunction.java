/*
 * REPLICATE(text, count): returns text repeated count times, bounded by the context's default
 * column size.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

public class ReplicateFunction
  extends FunctionBase
{
  public ReplicateFunction()
  {
    super("REPLICATE", java.sql.Types.VARCHAR, 2, 2);
  }
  
  @Override
  public Object evaluate(FunctionEvaluationContext context, Object[] parameters)
    throws Exception
  {
    if (!hasValidArguments(parameters, true)) {
      return null;
    }
    int count = valueConverter.getValueAsInt(parameters[1], 0);
    int maxColumnSize = ((Integer) context.getProperty("defaultcolumnsize")).intValue();
    // The limit is checked before the sign. With a maximum of 100, count 150 throws, -1 returns
    // null and 0 returns an empty string, while REPLICATE('ab', 3) gives ababab.
    if (count > maxColumnSize) {
      throw FunctionErrors.create("Function", FunctionErrors.format("The count ({0}) is greater than the max column size ({1}).", new Object[] { count + "", maxColumnSize + "" }), new Object[0]);
    }
    if (count < 0) {
      return null;
    }
    if (count == 0) {
      return "";
    }
    StringBuffer result = new StringBuffer();
    String text = valueConverter.getValueAsString(parameters[0], null);
    for (; count > 0; count--) {
      result.append(text);
    }
    return result.toString();
  }
}
