/*
 * SQL function JSON_ESCAPE of one argument: null gives null, a string gives its JSON-escaped text,
 * and any other type throws.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import java.sql.Types;

public class JsonEscapeFunction extends BaseFunction
{
  public final static String NAME = "JSON_ESCAPE";

  public JsonEscapeFunction()
  {
    super(NAME, Types.VARCHAR, 1, 1);
  }

  @Override
  public Object evaluate(FunctionEvaluationContext ctx, Object[] parameters) throws Exception
  {
    checkArguments(parameters);

    if (isNull(parameters[0]))
      return null;

    if (parameters[0] instanceof String)
      return StringUtil.escapeJson((String)parameters[0], false);

    throw ErrorMessages.exception("Function", ErrorMessages.get("The parameter is not a valid value."));
  }
}
