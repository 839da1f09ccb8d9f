/*
 * NEXT_N_YEARS yields a range whose start is January 1 of the year after the default
 * ExtendedDateTime's year, and whose end is January 1, count years later. With reference year Y
 * and count 2, the start is January 1 of Y+1 and the end is January 1 of Y+3. Both bounds are
 * returned as DATETIME literals formatted by the connection's value converter.
 */
package CalvoRio;

import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

/**
 * Next n years. January 1 of next year is used as start date.
 */
class NextNYearsFunction extends RelativeDateFunction
{
   public NextNYearsFunction(ConnectionSettings settings)
   {
      super(settings);
   }

   @Override
   public String getName()
   {
      return "NEXT_N_YEARS";
   }
   
   @Override
   public SqlValueExpression getStartValue()
   {
      ExtendedDateTime date = new ExtendedDateTime();
      date.addYears(1);
      
      // Only the year is kept; month, day and time reset to January 1 at midnight.
      ExtendedDateTime start = new ExtendedDateTime(
         date.getYear(),
         1,
         1,
         0,
         0,
         0);
      
      return new SqlValueExpression(
         SqlValueType.DATETIME,
         settings.getValueConverter().convertToString(start));
   }

   @Override
   public SqlValueExpression getEndValue()
   {
      ExtendedDateTime date = new ExtendedDateTime();
      // Adding 1 + count places the end count whole years after the start.
      date.addYears(1 + count);
      
      ExtendedDateTime end = new ExtendedDateTime(
         date.getYear(),
         1,
         1,
         0,
         0,
         0);

      return new SqlValueExpression(
         SqlValueType.DATETIME,
         settings.getValueConverter().convertToString(end));
   }
   
}
