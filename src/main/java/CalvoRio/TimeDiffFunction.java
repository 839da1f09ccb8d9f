/*
 * Returns time1 minus time2 as signed text "+HH:MM:SS". Each argument is either a DateTimeValue or
 * a string that DateTimeValue.parse accepts.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;
import java.sql.Types;

class TimeDiffFunction extends ProviderFunction
{
  public TimeDiffFunction(FunctionProvider functionProvider)
  {
    super(functionProvider, "TIMEDIFF", Types.VARCHAR, 2, 2);
  }

  @Override
  public Object evaluate(FunctionEvaluationContext ctx, Object[] parameters) throws Exception
  {
    DateTimeValue time1 = null;
    if (parameters[0] instanceof String)
      time1 = DateTimeValue.parse((String)parameters[0]);
    else
      time1 = (DateTimeValue)parameters[0];

    DateTimeValue time2 = null;
    if (parameters[1] instanceof String)
      time2 = DateTimeValue.parse((String)parameters[1]);
    else time2 = (DateTimeValue)parameters[1];

    // Milliseconds are truncated to whole seconds.
    int secondsDifferent = (int)((time1.toDate().getTime() - time2.toDate().getTime())/1000);

    // Digits are added to the '0' characters in place; e.g. -3723 seconds becomes "-01:02:03".
    char[] retChars = new char[] { '+' , '0', '0', ':', '0', '0', ':', '0', '0' };

    if (secondsDifferent < 0)
    {
      secondsDifferent = -secondsDifferent;
      retChars[0] = '-';
    }
    int seconds = secondsDifferent % 60;
    retChars[8] += seconds % 10;
    if (seconds >= 10)
      retChars[7] += seconds / 10;

    secondsDifferent /= 60;
    int hours = secondsDifferent / 60;
    secondsDifferent %= 60;
    int minutes = secondsDifferent;

    retChars[5] += minutes % 10;
    if (minutes >= 10)
      retChars[4] += minutes / 10;

    retChars[2] += hours % 10;
    if (hours >= 10)
      retChars[1] += (hours / 10) % 10;
      
    String retString = new String(retChars);
    // The two-digit slot holds hours below 100; above that, the hundreds are inserted after the
    // sign, so 123 hours gives "+123:MM:SS".
    if (hours >= 100)
      retString = retString.charAt(0) + Integer.toString(hours / 100) + retString.substring(1);
    return retString;
  }
}
