/*
 * A formatter that turns seven textual integer arguments into a datetime string. getInfo returns
 * descriptive markup giving the function's name, inputs and datetime output type, and evaluate
 * does the conversion. Each argument is parsed in order, and the first one that fails raises an
 * error naming that part, so later arguments are not examined. The parsed parts go to
 * DateTimeValue and are rendered with the pattern yyyy-MM-dd HH:mm:ss.fff.
 */
package CalvoRio;

public class DateTimeFromPartsFunction extends FormatterBase implements Formatter {
   @Override
   public String getInfo() {
      return "<rsb:info title='DATETIMEFROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute, integer_seconds, integer_milliseconds)' desc='Returns the datetime value for the specified year, month, and day.'><ns prefix=SqlDate         name=http://www.vendor.example/formatters/string /><input name='year' desc='The integer expression specifying the year.' req=true/><input name='month' desc='The integer expression specifying the month.' req=true/><input name='day' desc='The integer expression specifying the day.' req=true/><input name='hour' desc='The integer expression specifying the hour.' req=true/><input name='minute' desc='The integer expression specifying the minute.' req=true/><input name='seconds' desc='The integer expression specifying the seconds.' req=true/><input name='milliseconds' desc='The integer expression specifying the milliseconds.' req=true/><output desc='The datetime value for the specified date and time.' xs:type='datetime'/></rsb:info>";
   }

   @Override
   public String evaluate(String[] vals) throws EvaluationException {
      // Exactly seven values are required; six or eight fail before any parsing starts.
      if (vals.length != 7) {
         throw ExceptionFactory.create(StringUtil2.getTypeName(this), "You must set seven parameters.", new Object[0]);
      } else {
         int y;
         try {
            // Integer.parseInt rejects surrounding spaces, decimals and null, so "12 ", "3.0" or a
            // null entry all report the year as invalid.
            y = Integer.parseInt(vals[0]);
         } catch (Exception e) {
            throw ExceptionFactory.create(StringUtil2.getTypeName(this), "Year is not a valid value.", new Object[0]);
         }

         int month;
         try {
            month = Integer.parseInt(vals[1]);
         } catch (Exception e) {
            throw ExceptionFactory.create(StringUtil2.getTypeName(this), "Month is not a valid value.", new Object[0]);
         }

         int day;
         try {
            day = Integer.parseInt(vals[2]);
         } catch (Exception e) {
            throw ExceptionFactory.create(StringUtil2.getTypeName(this), "Day is not a valid value.", new Object[0]);
         }

         int hour;
         try {
            hour = Integer.parseInt(vals[3]);
         } catch (Exception e) {
            throw ExceptionFactory.create(StringUtil2.getTypeName(this), "Hour is not a valid value.", new Object[0]);
         }

         int minut;
         try {
            minut = Integer.parseInt(vals[4]);
         } catch (Exception e) {
            throw ExceptionFactory.create(StringUtil2.getTypeName(this), "Minutes is not a valid value.", new Object[0]);
         }

         int second;
         try {
            second = Integer.parseInt(vals[5]);
         } catch (Exception e) {
            throw ExceptionFactory.create(StringUtil2.getTypeName(this), "Seconds is not a valid value.", new Object[0]);
         }

         int millisecond;
         try {
            millisecond = Integer.parseInt(vals[6]);
         } catch (Exception e) {
            throw ExceptionFactory.create(StringUtil2.getTypeName(this), "Milliseconds are not a valid value.", new Object[0]);
         }

         // No range check is made here, so values such as a month of 13 reach DateTimeValue
         // unchanged.
         return new DateTimeValue(y, month, day, hour, minut, second, millisecond).format("yyyy-MM-dd HH:mm:ss.fff");
      }
   }
}
