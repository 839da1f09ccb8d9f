/*
 * Implements a DATE_TRUNC SQL function. It maps a unit string to a DatePart through a fixed table
 * and rebuilds the date with every field below that unit set to its minimum. evaluate converts the
 * first argument to a date and reads the optional unit, in any case, and truncateDate performs the
 * truncation; a NULL unit gives NULL. parseUnit does the lookup.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.util.Hashtable;

public class DateTruncFunction extends FunctionBase
{
  public DateTruncFunction()
  {
    super("DATE_TRUNC", java.sql.Types.TIMESTAMP, 1, 2);
  }

  /**
   * Several aliases map to one part. For example YYYY, YEAR and Y all mean YEAR, and DAY, DY and D
   * all mean FIRST_DAY_OF_WEEK.
   */
  private static final Hashtable<String, DatePart> unitsByName = new Hashtable<>();

  static
  {
    unitsByName.put("CC", DatePart.FIRST_YEAR_OF_THE_CENTURY);
    unitsByName.put("SCC", DatePart.FIRST_YEAR_OF_THE_CENTURY);
    unitsByName.put("SYYYY", DatePart.YEAR);
    unitsByName.put("YYYY", DatePart.YEAR);
    unitsByName.put("YEAR", DatePart.YEAR);
    unitsByName.put("SYEAR", DatePart.YEAR);
    unitsByName.put("YYY", DatePart.YEAR);
    unitsByName.put("YY", DatePart.YEAR);
    unitsByName.put("Y", DatePart.YEAR);
    unitsByName.put("Q", DatePart.QUARTER);
    unitsByName.put("MONTH", DatePart.MONTH);
    unitsByName.put("MON", DatePart.MONTH);
    unitsByName.put("MM", DatePart.MONTH);
    unitsByName.put("RM", DatePart.MONTH);
    unitsByName.put("WW", DatePart.WEEKDAY_OF_THE_YEAR);
    unitsByName.put("W", DatePart.WEEKDAY_OF_THE_MONTH);
    unitsByName.put("DDD", DatePart.DAY);
    unitsByName.put("DD", DatePart.DAY);
    unitsByName.put("J", DatePart.DAY);
    unitsByName.put("DAY", DatePart.FIRST_DAY_OF_WEEK);
    unitsByName.put("DY", DatePart.FIRST_DAY_OF_WEEK);
    unitsByName.put("D", DatePart.FIRST_DAY_OF_WEEK);
    unitsByName.put("HH", DatePart.HOUR);
    unitsByName.put("HH12", DatePart.HOUR);
    unitsByName.put("HH24", DatePart.HOUR);
    unitsByName.put("MI", DatePart.MINUTE);
  }

  @Override
  public Object evaluate(FunctionEvaluationContext ctx, Object[] parameters)
    throws Exception
  {
    checkArguments(parameters);

    Object dateObj = parameters[0];

    if (isNull(dateObj)) {
      return null;
    }
    ExtendedDateTime dateValue = toDateTime(ctx, dateObj, null);

    String datePart = null;

    if (parameters.length > 1)
      datePart = converter.getValueAsString(parameters[1], null);
    else {
      // With only a date argument, the unit is "DD", which truncates to midnight.
      datePart = "DD";
    }

    if (datePart == null)
      return null;
    // An unknown unit becomes NONE, and truncateDate rejects it.
    DatePart unit = parseUnit(datePart);
    return truncateDate(dateValue, unit);
  }

  public static ExtendedDateTime truncateDate(ExtendedDateTime value, DatePart unit) throws Exception
  {
    switch (unit) {
    case FIRST_YEAR_OF_THE_CENTURY: {
      int year = value.getYear();
      // For 2024 this gives 2023 / 100 * 100 + 1 = 2001, and for 2000 it gives 1901. Years up to 99 are kept as they are.
      if (year > 99)
        year = (year - 1) / 100 * 100 + 1;
      return new ExtendedDateTime(year, 1, 1, 0, 0, 0);
    }
    case YEAR:
      return new ExtendedDateTime(value.getYear(), 1, 1, 0, 0, 0);
    case QUARTER: {
      int month = value.getMonth();
      // Finds the quarter's first month. Month 8 gives 8 - 7 % 3 = 7, and month 12 gives 12 - 11 %
      // 3 = 10.
      return new ExtendedDateTime(value.getYear(), month - (month - 1) % 3, 1, 0, 0, 0);
    }
    case MONTH:
      return new ExtendedDateTime(value.getYear(), value.getMonth(), 1, 0, 0, 0);
    case WEEKDAY_OF_THE_YEAR: {
      ExtendedDateTime shifted = (ExtendedDateTime)value.clone();
      // Moves back by the days since the last weekday matching January 1, so the result falls on
      // the same weekday as January 1. The shift never moves the date forward.
      shifted.addDays(-((shifted.getDayOfWeek() - new ExtendedDateTime(shifted.getYear(), 1, 1, 0, 0, 0).getDayOfWeek() + 7) % 7));
      return new ExtendedDateTime(shifted.getYear(), shifted.getMonth(), shifted.getDay(), 0, 0, 0);
    }
    case WEEKDAY_OF_THE_MONTH: {
      ExtendedDateTime shifted = (ExtendedDateTime)value.clone();
      // The same shift, measured against the first day of the date's month.
      shifted.addDays(-((shifted.getDayOfWeek() - new ExtendedDateTime(shifted.getYear(), shifted.getMonth(), 1, 0, 0, 0).getDayOfWeek() + 7) % 7));
      return new ExtendedDateTime(shifted.getYear(), shifted.getMonth(), shifted.getDay(), 0, 0, 0);
    }
    case DAY:
      return new ExtendedDateTime(value.getYear(), value.getMonth(), value.getDay(), 0, 0, 0);
    case WEEK:
    case FIRST_DAY_OF_WEEK: {
      ExtendedDateTime shifted = (ExtendedDateTime)value.clone();
      // Moves back by the day-of-week value, then drops the time of day.
      shifted.addDays(-shifted.getDayOfWeek());
      return new ExtendedDateTime(shifted.getYear(), shifted.getMonth(), shifted.getDay(), 0, 0, 0);
    }
    case HOUR:
      return new ExtendedDateTime(value.getYear(), value.getMonth(), value.getDay(), value.getHour(), 0, 0);
    case MINUTE:
      return new ExtendedDateTime(value.getYear(), value.getMonth(), value.getDay(), value.getHour(), value.getMinute(), 0);
    case SECOND:
      return new ExtendedDateTime(value.getYear(), value.getMonth(), value.getDay(), value.getHour(), value.getMinute(), value.getSecond());
    case MILLISECOND:
      return new ExtendedDateTime(value.getYear(), value.getMonth(), value.getDay(), value.getHour(), value.getMinute(), value.getSecond(), value.getMillisecond());
    }
    // NONE and any other part without a case above end up here.
    throw FunctionErrors.create("Function", FunctionErrors.localize("Invalid date-part string."), new Object[0]);
  }

  public static DatePart parseUnit(String unitStr)
  {
    String upperUnit = unitStr.toUpperCase();
    if (unitsByName.containsKey(upperUnit)) {
      return unitsByName.get(upperUnit);
    }
    return DatePart.NONE;
  }
}
