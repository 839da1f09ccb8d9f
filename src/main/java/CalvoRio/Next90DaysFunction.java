/*
 * Supplies the date bounds for a NEXT_90_DAYS relative-date filter: today at midnight and the day
 * 90 days ahead at midnight. Both are formatted as DATETIME literals with the connection's date
 * formatter.
 */
package CalvoRio;

import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

class Next90DaysFunction extends RelativeDateFunction
{
  public Next90DaysFunction(ConnectionSettings settings)
  {
    super(settings);
  }

  @Override
  public String getName()
  {
    return "NEXT_90_DAYS";
  }

  @Override
  public SqlValueExpression getStartValue() {
    ExtendedDateTime dateTime1 = new ExtendedDateTime();
    // Rebuilt from year, month and day only, so the time of day is dropped.
    ExtendedDateTime dateTime2 = new ExtendedDateTime(dateTime1.getYear(), dateTime1.getMonth(), dateTime1.getDay(), 0, 0, 0);

    return new SqlValueExpression(SqlValueType.DATETIME, ((PropertySource)settings).getDateFormatter().convertToString(dateTime2));
  }

  @Override
  public SqlValueExpression getEndValue()
  {
    ExtendedDateTime dateTime1 = new ExtendedDateTime();

    // The 90 days are added before the time is dropped. Called on the 10th at 15:00, it returns
    // midnight of the day 90 days later.
    dateTime1.addDays(90);
    ExtendedDateTime dateTime2 = new ExtendedDateTime(dateTime1.getYear(), dateTime1.getMonth(), dateTime1.getDay(), 0, 0, 0);

    return new SqlValueExpression(SqlValueType.DATETIME, settings.getDateFormatter().convertToString(dateTime2));
  }
}
