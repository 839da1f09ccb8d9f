package CalvoRio;

/**
 * The part of a date and time a function truncates to or works on, from the century down to the
 * millisecond. NONE stands for a unit name that is not known.
 */
public enum DatePart {
   NONE,
   FIRST_YEAR_OF_THE_CENTURY,
   YEAR,
   QUARTER,
   MONTH,
   WEEK,
   WEEKDAY_OF_THE_YEAR,
   WEEKDAY_OF_THE_MONTH,
   DAY,
   FIRST_DAY_OF_WEEK,
   HOUR,
   MINUTE,
   SECOND,
   MILLISECOND
}
