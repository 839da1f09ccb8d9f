/*
 * Implements the ATN2 SQL function, returning a DOUBLE. After checking the arguments it returns
 * null when either argument is null; otherwise it returns atan2 with the first argument as y and
 * the second as x.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import java.sql.Types;

public class Atan2Function extends FunctionBase {
  public Atan2Function() {
    super("ATN2", Types.DOUBLE, 2, 2);
  }

  @Override
  public Object evaluate(FunctionEvaluationContext context, Object[] arguments) throws Exception {
    checkArguments(arguments);

    if (isNull(arguments[0]) || isNull(arguments[1])) {
      return null;
    }

    double y = converter.getValueAsDouble(arguments[0], 0.0d);
    double x = converter.getValueAsDouble(arguments[1], 0.0d);
    // Argument order matters here: ATN2(1, 0) traces to atan2(1.0, 0.0), about 1.5708 (pi/2).
    return toResult(java.lang.Math.atan2(y, x));
  }
}
