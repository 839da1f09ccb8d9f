/*
 * Parses the attribute value as a date and returns, as a string, the result of comparing it with a
 * second date, which defaults to the current time. An optional format argument controls how both
 * dates are parsed.
 */
package CalvoRio;

public class DateCompareFunction extends ScalarFunctionBase implements AggregateFunction {
  public DateCompareFunction() {
  }

  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | " + StringUtils.getName(this) + "([value][, inputformat])]' " +
            "desc='Returns a signed number indicating the relative values of dates represented by the attribute value and parameter value.'>" +
            "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" +
            "<input name='value' desc='The optional string representation of the date that " +
            "will be compared with the attribute value. Default is now.'/>" +
            "<input name='inputformat' desc='The optional input format specifier. Default is " +
            "autodetected.'/>" +
            "<output desc='A signed number that will be less than 0 if date represented by attribute value is after the date represented by parameter value, " +
            "0 if they are they same, greater than 0 if  if date represented by attribute value is before the date represented by parameter value.'/>" +
            "</rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] args) throws EvaluationException {
    try {
      // The comparison uses the current time unless a non-empty first argument supplies a date;
      // the second argument, when present, is the input format applied to both dates.
      DateTimeValue param = DateTimeValue.now();
      String inputformat = null;

      if (args != null) {
        if (args.length > 1) {
          inputformat = args[1];
        }

        if (args.length > 0 && StringUtils.isNullOrEmpty(args[0]) == false) {
          param = DateTimeValue.parse(args[0], inputformat);
        }
      }

      // The current time is passed as the default when parsing the attribute value.
      DateTimeValue dt = StringUtils.parseDate(value, DateTimeValue.now(), inputformat);
      int res = dt.compare(param);
      return StringUtils.formatInt(res);
    }
    catch(Exception ex) {
      // Any parse or compare failure surfaces as an EvaluationException tagged with this
      // function's name.
      throw new EvaluationException(StringUtils.getName(this), StringUtils.errorMessage(ex));
    }
  }
}
