package CalvoRio;

public class AtanFunction extends FormatterBase implements IFormatter {
  public AtanFunction() {
  }

  @Override
  public String getInfo() {
    return "<rsb:info title='ATAN ( float_expression )' desc='Returns the arc tangent, the angle in radians whose tangent is the specified float expression.'><ns prefix=SqlMath        name=http://www.formatters.example/formatters/string /><input name='float_expression' desc='The float expression that specifies the tangent of the angle to be returned.' required='true' /><output desc='The angle in radians.' xs:type='double'/></rsb:info>";
  }

  @Override
  public String format(String[] args) throws FormatterException {
    if (args.length != 1) {
      throw FormatterErrors.create("ATAN", "You must set one parameter.", new Object[0]);
    } else {
      double[] value = new double[1];
      // The one-element array lets tryParseDouble hand back the parsed value. If
      // reportInvalidNumber returns instead of throwing, the result comes from whatever value[0]
      // holds, 0.0 unless tryParseDouble wrote to it.
      if (!NumberArgs.tryParseDouble(args[0], value)) {
        NumberArgs.reportInvalidNumber("ATAN", args[0]);
      }

      // For example, "1" yields Math.atan(1.0), which formats as 0.7853981633974483.
      return "" + Math.atan(value[0]);
    }
  }
}
