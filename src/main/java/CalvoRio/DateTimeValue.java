package CalvoRio;

import java.sql.Time;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.Date;
import java.util.Locale;

/**
 * A local date and time with its kind: 0 for a date and time, 1 for a date, 2 for a time of day.
 * Patterns may use the legacy letters DateTimeHelper converts, such as "yyyy-MM-dd HH:mm:ss.fff".
 */
public class DateTimeValue implements RangeBound, Cloneable {
   /**
    * What "now" reads; tests set a fixed clock through setClock.
    */
   private static Clock clock = Clock.systemDefaultZone();

   private LocalDateTime value;
   private final int kind;
   /**
    * The offset the value was read with, or null for local time.
    */
   private ZoneOffset offset;

   protected DateTimeValue(LocalDateTime value, int kind) {
      this.value = value;
      this.kind = kind;
   }

   protected DateTimeValue(DateTimeValue other) {
      this(other.value, other.kind);
      this.offset = other.offset;
   }

   static void setClock(Clock newClock) {
      clock = newClock;
   }

   protected static LocalDateTime currentTime() {
      return LocalDateTime.now(clock);
   }

   public DateTimeValue(Time time) {
      this(LocalDate.EPOCH.atTime(time.toLocalTime()), 2);
   }

   public DateTimeValue(int year, int month, int day) {
      this(LocalDate.of(year, month, day).atStartOfDay(), 1);
   }

   public DateTimeValue(int year, int month, int day, int hour, int minute, int second, int millisecond) {
      this(LocalDateTime.of(year, month, day, hour, minute, second, millisecond * 1000000), 0);
   }

   public static DateTimeValue now() {
      return new DateTimeValue(currentTime(), 0);
   }

   public static DateTimeValue parse(String text) throws Exception {
      return parse(text, null, Locale.US);
   }

   /**
    * Tries the given format first, then the usual date-time forms; text holding only a date or
    * only a time gives a value of that kind.
    */
   public static DateTimeValue parse(String text, String format) throws Exception {
      return parse(text, format, Locale.US);
   }

   /**
    * lang is a language tag such as "de-DE", used for month and day names.
    */
   public static DateTimeValue parseWithLocale(String text, String lang) throws Exception {
      return parse(text, null, Locale.forLanguageTag(lang));
   }

   private static DateTimeValue parse(String text, String format, Locale locale) throws Exception {
      if (format == null && text != null) {
         try {
            // Text with an offset, such as 2024-01-01T10:00:00+02:00, keeps its offset.
            OffsetDateTime withOffset = OffsetDateTime.parse(text.trim().replace(' ', 'T'));
            DateTimeValue read = new DateTimeValue(withOffset.toLocalDateTime(), 0);
            read.offset = withOffset.getOffset();
            return read;
         } catch (DateTimeParseException noOffset) {
         }
      }
      String[] formats = StringUtil2.isNullOrEmpty(format) ? null : new String[] { format };
      try {
         return new DateTimeValue(DateTimeHelper.parseDateTime(text, formats, locale), 0);
      } catch (ConnectionTestException e) {
         if (text != null) {
            DateTimeFormatter formatter;
            try {
               formatter = formats == null ? null : DateTimeFormatter.ofPattern(format, locale);
            } catch (IllegalArgumentException badPattern) {
               formatter = null;
            }
            try {
               LocalDate date = formatter == null ? LocalDate.parse(text.trim()) : LocalDate.parse(text, formatter);
               return new DateTimeValue(date.atStartOfDay(), 1);
            } catch (DateTimeParseException notDate) {
            }
            try {
               LocalTime time = formatter == null ? LocalTime.parse(text.trim()) : LocalTime.parse(text, formatter);
               return new DateTimeValue(LocalDate.EPOCH.atTime(time), 2);
            } catch (DateTimeParseException notTime) {
            }
            // Then DateTimeHelper's built-in patterns that hold only a date or only a time of day.
            for (String pattern : DateTimeHelper.defaultPatterns) {
               try {
                  TemporalAccessor parsed = DateTimeFormatter.ofPattern(pattern, locale).parse(text);
                  LocalDate date = parsed.query(TemporalQueries.localDate());
                  LocalTime time = parsed.query(TemporalQueries.localTime());
                  if (date != null) {
                     return new DateTimeValue(date.atStartOfDay(), 1);
                  }
                  if (time != null && !parsed.isSupported(ChronoField.DAY_OF_MONTH)) {
                     return new DateTimeValue(LocalDate.EPOCH.atTime(time), 2);
                  }
               } catch (DateTimeParseException notThisPattern) {
               }
            }
         }
         throw e;
      }
   }

   public int getKind() {
      return kind;
   }

   public int getYear() {
      return value.getYear();
   }

   /**
    * 1 for January.
    */
   public int getMonth() {
      return value.getMonthValue();
   }

   public int getDay() {
      return value.getDayOfMonth();
   }

   public int getHour() {
      return value.getHour();
   }

   public int getMinute() {
      return value.getMinute();
   }

   public int getSecond() {
      return value.getSecond();
   }

   public int getMillisecond() {
      return value.getNano() / 1000000;
   }

   /**
    * 0 for Sunday to 6 for Saturday.
    */
   public int getDayOfWeek() {
      return value.getDayOfWeek().getValue() % 7;
   }

   /**
    * 1 for January 1.
    */
   public int getDayOfYear() {
      return value.getDayOfYear();
   }

   public int getHours() {
      return value.getHour();
   }

   public int getMinutes() {
      return value.getMinute();
   }

   public int getSeconds() {
      return value.getSecond();
   }

   public int getNanos() {
      return value.getNano();
   }

   /**
    * The number of the last day of this value's month, such as 29 for February 2024.
    */
   public int getLastDayOfMonth() {
      return value.toLocalDate().lengthOfMonth();
   }

   /**
    * Moves this value by whole months; a day past the end of the new month becomes its last day.
    */
   public void addMonths(int months) {
      value = value.plusMonths(months);
   }

   public void addDays(int days) {
      value = value.plusDays(days);
   }

   public void addYears(int years) {
      value = value.plusYears(years);
   }

   @Override
   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Negative, zero or positive as this value is before, equal to or after other.
    */
   public int compare(DateTimeValue other) {
      return value.compareTo(other.value);
   }

   public String format(String pattern) {
      return DateTimeHelper.formatDateTime(value, pattern);
   }

   /**
    * With toUtc, the UTC time of the value (see toUtc) is formatted. A null or empty pattern gives
    * the sortable form yyyy-MM-ddTHH:mm:ss.
    */
   public String format(String pattern, boolean toUtc) {
      return (toUtc ? toUtc() : this).format(StringUtil2.isNullOrEmpty(pattern) ? "yyyy-MM-dd'T'HH:mm:ss" : pattern);
   }

   /**
    * culture is a language tag such as "de-DE", used for month and day names; null for US English.
    */
   public String formatWith(String pattern, String culture) {
      return DateTimeHelper.formatDateTime(value, pattern, culture == null ? Locale.US : Locale.forLanguageTag(culture));
   }

   /**
    * The milliseconds since the epoch of toDate.
    */
   public long getTime() {
      return toDate().getTime();
   }

   /**
    * The same local time read in the default time zone, as a Date.
    */
   public Date toDate() {
      return Date.from(value.atZone(ZoneId.systemDefault()).toInstant());
   }

   /**
    * Takes this value as local time, or at the offset it was read with, and returns the UTC time of
    * the same instant, of the same kind.
    */
   public DateTimeValue toUtc() {
      return new DateTimeValue(value.atZone(offset == null ? ZoneId.systemDefault() : offset).withZoneSameInstant(ZoneOffset.UTC)
            .toLocalDateTime(), kind);
   }
}
