package CalvoRio;

/**
 * A date without a time of day.
 */
public class DateValue extends DateTimeValue {
   public DateValue(int year, int month, int day) {
      super(year, month, day);
   }
}
