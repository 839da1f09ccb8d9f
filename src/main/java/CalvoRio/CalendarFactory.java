package CalvoRio;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Calendars for the times the metadata cache writes (CreateTime).
 */
final class CalendarFactory {
   private CalendarFactory() {
   }

   /**
    * The current time in UTC.
    */
   public static Calendar getUtcCalendar() {
      return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
   }
}
