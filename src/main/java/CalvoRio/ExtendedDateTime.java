package CalvoRio;

import java.time.LocalDateTime;

/**
 * DateTimeValue under the name the date functions build and read: a date and time (kind 0) made
 * from its fields, the current time, or text.
 */
public class ExtendedDateTime extends DateTimeValue {
   /**
    * The current local time.
    */
   public ExtendedDateTime() {
      super(currentTime(), 0);
   }

   public ExtendedDateTime(int year, int month, int day, int hour, int minute, int second) {
      this(year, month, day, hour, minute, second, 0);
   }

   public ExtendedDateTime(int year, int month, int day, int hour, int minute, int second, int millisecond) {
      super(LocalDateTime.of(year, month, day, hour, minute, second, millisecond * 1000000), 0);
   }

   /**
    * A copy of the value, so that moving the copy leaves the value as it was.
    */
   public ExtendedDateTime(DateTimeValue value) {
      super(value);
   }

   /**
    * The current time in UTC.
    */
   public static ExtendedDateTime utcZone() {
      return new ExtendedDateTime(new ExtendedDateTime().toUtc());
   }

   public static ExtendedDateTime parse(String text) throws Exception {
      return new ExtendedDateTime(DateTimeValue.parse(text));
   }

   /**
    * The kind of the value (DateTimeValue.getKind): 0 for a date and time, 1 for a date, 2 for a
    * time of day.
    */
   public int getValueType() {
      return getKind();
   }
}
