package CalvoRio;

import java.sql.Time;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;

/**
 * A local date and time with its kind: 0 for a date and time, 1 for a date, 2 for a time of day.
 * Patterns may use the legacy letters DateTimeHelper converts, such as "yyyy-MM-dd HH:mm:ss.fff".
 */
public class DateTimeValue implements RangeBound {
   private LocalDateTime value;
   private final int kind;

   private DateTimeValue(LocalDateTime value, int kind) {
      this.value = value;
      this.kind = kind;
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
      return new DateTimeValue(LocalDateTime.now(), 0);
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
      String[] formats = StringUtil2.isNullOrEmpty(format) ? null : new String[] { format };
      try {
         return new DateTimeValue(DateTimeHelper.parseDateTime(text, formats, locale), 0);
      } catch (ConnectionTestException e) {
         if (text != null) {
            DateTimeFormatter formatter = formats == null ? null : DateTimeFormatter.ofPattern(format, locale);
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
    * The same local time read in the default time zone, as a Date.
    */
   public Date toDate() {
      return Date.from(value.atZone(ZoneId.systemDefault()).toInstant());
   }

   /**
    * Takes this value as local time and returns the UTC time of the same instant, of the same kind.
    */
   public DateTimeValue toUtc() {
      return new DateTimeValue(value.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC)
            .toLocalDateTime(), kind);
   }
}
