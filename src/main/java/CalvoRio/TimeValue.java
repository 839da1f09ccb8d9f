package CalvoRio;

import java.sql.Time;
import java.time.LocalDate;

/**
 * A time value: a signed count of days, hours, minutes, seconds and nanoseconds. Subclasses hold
 * the parts; this base parses text, formats with a pattern, compares, and supplies the arithmetic
 * helpers on a seconds total.
 */
public abstract class TimeValue implements Comparable<TimeValue>, Cloneable {
   private static final int SECONDS_PER_DAY = 24 * 3600;
   private static final int NANOS_PER_SECOND = 1000000000;

   /**
    * Options for format(FormatOptions). Flag 1 prints the days apart, followed by daySeparator.
    * format is a date-time pattern; the plain formatters of this package ignore it.
    */
   public static class FormatOptions {
      public int flags;
      public String daySeparator = " ";
      public String format;
   }

   public static FormatOptions newFormatOptions() {
      return new FormatOptions();
   }

   /**
    * Parses "[-][d ]h:mm[:ss[.fffffffff]]", for example "10:20:30.5" or "-1 02:00:00".
    */
   public static TimeValue parse(String text) throws EvaluationException {
      String s = text.trim();
      boolean neg = s.startsWith("-");
      if (neg) {
         s = s.substring(1).trim();
      }
      int days = 0;
      int space = s.indexOf(' ');
      try {
         if (space > 0) {
            days = Integer.parseInt(s.substring(0, space));
            s = s.substring(space + 1).trim();
         }
         String[] parts = s.split(":");
         if (parts.length < 2 || parts.length > 3) {
            throw new NumberFormatException();
         }
         int seconds = 0;
         int nanos = 0;
         if (parts.length == 3) {
            String sec = parts[2];
            int dot = sec.indexOf('.');
            if (dot >= 0) {
               String fraction = (sec.substring(dot + 1) + "000000000").substring(0, 9);
               nanos = Integer.parseInt(fraction);
               sec = sec.substring(0, dot);
            }
            seconds = Integer.parseInt(sec);
         }
         return new TimeInterval(neg, days, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), seconds, nanos);
      } catch (NumberFormatException e) {
         throw new EvaluationException("TimeValue", "Invalid time value [" + text + "].");
      }
   }

   public abstract int getDays();

   public abstract int getHours();

   public abstract int getMinutes();

   public abstract int getSecondsPart();

   public abstract int getMillis();

   public abstract long getNanos();

   public abstract Time toSqlTime();

   public abstract void addDays(int days);

   public abstract void addHours(int hours);

   public abstract void addMinutes(int minutes);

   public abstract void addSeconds(int seconds);

   public abstract TimeValue copy();

   public abstract String format(FormatOptions opts);

   /**
    * The seconds part (0 to 59 for a positive value), as getSecondsPart.
    */
   public int getSeconds() {
      return getSecondsPart();
   }

   /**
    * Formats the time of day with a date-time pattern, such as "HH:mm:ss.fff". Without a pattern
    * the plain format is used.
    */
   public String format(String pattern) {
      if (StringUtil2.isNullOrEmpty(pattern)) {
         return format(newFormatOptions());
      }
      return DateTimeHelper.formatDateTime(LocalDate.EPOCH.atTime(getHours(), getMinutes(), getSecondsPart(),
            (int) getNanos()), pattern);
   }

   /**
    * The plain format, as a time span is written where no pattern applies.
    */
   @Override
   public String toString() {
      return format(newFormatOptions());
   }

   /**
    * Orders by the whole signed length of the value.
    */
   @Override
   public int compareTo(TimeValue oth) {
      return Long.compare(totalNanos(this), totalNanos(oth));
   }

   private static long totalNanos(TimeValue v) {
      long seconds = ((v.getDays() * 24L + v.getHours()) * 60 + v.getMinutes()) * 60 + v.getSecondsPart();
      return seconds * NANOS_PER_SECOND + v.getNanos();
   }

   protected static int plusDays(int seconds, int days) {
      return seconds + days * SECONDS_PER_DAY;
   }

   protected static int plusHours(int seconds, int hours) {
      return seconds + hours * 3600;
   }

   protected static int plusMinutes(int seconds, int minutes) {
      return seconds + minutes * 60;
   }

   /**
    * Returns the new seconds and nanos, normalized so that both carry the sign of the total.
    */
   protected static int[] plusSeconds(int seconds, int nanos, int secs) {
      long total = ((long) seconds + secs) * NANOS_PER_SECOND + nanos;
      return new int[] { (int) (total / NANOS_PER_SECOND), (int) (total % NANOS_PER_SECOND) };
   }

   /**
    * Appends a non-negative nanosecond count as a fraction: 500000000 gives ".5".
    */
   protected static void appendNanos(StringBuilder sb, int nanos) {
      String digits = Integer.toString(NANOS_PER_SECOND + nanos).substring(1);
      int end = digits.length();
      while (end > 1 && digits.charAt(end - 1) == '0') {
         end--;
      }
      sb.append('.').append(digits, 0, end);
   }
}
