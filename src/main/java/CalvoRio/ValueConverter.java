/*
 * The value conversions of the functions and the engine: any value the rows hold (text, numbers,
 * booleans, bytes, dates) to the type asked for. Null, and text that does not read as the type,
 * give the default passed.
 */
package CalvoRio;

import cdata.sql.IValueConverter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Time;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

public class ValueConverter implements IValueConverter {

   /**
    * The locale text dates are read in (month and day names); null reads them in US English.
    */
   private final LocaleFormatter formatter;

   public ValueConverter() {
      this(null);
   }

   public ValueConverter(LocaleFormatter formatter) {
      this.formatter = formatter;
   }

   @Override
   public String getValueAsString(Object value, String defaultValue) throws Exception {
      if (value == null) {
         return defaultValue;
      }
      if (value instanceof BigDecimal) {
         return ((BigDecimal) value).toPlainString();
      }
      if (value instanceof byte[]) {
         return new String((byte[]) value, StandardCharsets.UTF_8);
      }
      return value.toString();
   }

   @Override
   public long getValueAsLong(Object value, long defaultValue) throws Exception {
      BigDecimal number = getValueAsDecimal(value, null);
      return number == null ? defaultValue : number.longValue();
   }

   @Override
   public int getValueAsInt(Object value, int defaultValue) throws Exception {
      BigDecimal number = getValueAsDecimal(value, null);
      return number == null ? defaultValue : number.intValue();
   }

   @Override
   public short getValueAsShort(Object value, short defaultValue) throws Exception {
      BigDecimal number = getValueAsDecimal(value, null);
      return number == null ? defaultValue : number.shortValue();
   }

   @Override
   public byte getValueAsByte(Object value, byte defaultValue) throws Exception {
      BigDecimal number = getValueAsDecimal(value, null);
      return number == null ? defaultValue : number.byteValue();
   }

   /**
    * Text is encoded with the charset given, UTF-8 when it is null.
    */
   @Override
   public byte[] getValueAsBinary(Object value, Charset defaultCharset, byte[] defaultValue) throws Exception {
      if (value == null) {
         return defaultValue;
      }
      if (value instanceof byte[]) {
         return (byte[]) value;
      }
      return getValueAsString(value, "").getBytes(defaultCharset == null ? StandardCharsets.UTF_8 : defaultCharset);
   }

   /**
    * Numbers are true when not zero; text reads true/false, yes/no or a number.
    */
   @Override
   public boolean getValueAsBoolean(Object value, boolean defaultValue) throws Exception {
      if (value instanceof Boolean) {
         return (Boolean) value;
      }
      if (value instanceof String) {
         String text = ((String) value).trim();
         if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes")) {
            return true;
         }
         if (text.equalsIgnoreCase("false") || text.equalsIgnoreCase("no")) {
            return false;
         }
      }
      BigDecimal number = getValueAsDecimal(value, null);
      return number == null ? defaultValue : number.signum() != 0;
   }

   @Override
   public double getValueAsDouble(Object value, double defaultValue) throws Exception {
      if (value instanceof Double || value instanceof Float) {
         return ((Number) value).doubleValue();
      }
      BigDecimal number = getValueAsDecimal(value, null);
      return number == null ? defaultValue : number.doubleValue();
   }

   @Override
   public float getValueAsFloat(Object value, float defaultValue) throws Exception {
      return (float) getValueAsDouble(value, defaultValue);
   }

   /**
    * Doubles go through their shortest text, so 0.1 gives 0.1; NaN and infinities have no decimal
    * and give the default.
    */
   @Override
   public BigDecimal getValueAsDecimal(Object value, BigDecimal defaultValue) throws Exception {
      if (value == null) {
         return defaultValue;
      }
      if (value instanceof BigDecimal) {
         return (BigDecimal) value;
      }
      if (value instanceof BigInteger) {
         return new BigDecimal((BigInteger) value);
      }
      if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
         return BigDecimal.valueOf(((Number) value).longValue());
      }
      if (value instanceof Boolean) {
         return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
      }
      try {
         return new BigDecimal(getValueAsString(value, "").trim());
      } catch (NumberFormatException e) {
         return defaultValue;
      }
   }

   /**
    * Text is parsed by DateTimeValue; a java.sql.Date gives a date and a java.sql.Time a time of
    * day. The value comes back as an ExtendedDateTime, which the comparer reads.
    */
   @Override
   public ExtendedDateTime getValueAsRSBDateTime(Object value, DateTimeValue defaultValue) throws Exception {
      DateTimeValue read = readDateTime(value);
      if (read == null) {
         read = defaultValue;
      }
      return read == null || read instanceof ExtendedDateTime ? (ExtendedDateTime) read : new ExtendedDateTime(read);
   }

   /**
    * The date and time the comparer compares by: the same reading as getValueAsRSBDateTime.
    */
   public ExtendedDateTime getValueAsDateTime(Object value, ExtendedDateTime defaultValue) throws Exception {
      return getValueAsRSBDateTime(value, defaultValue);
   }

   private DateTimeValue readDateTime(Object value) throws Exception {
      if (value == null) {
         return null;
      }
      if (value instanceof DateTimeValue) {
         return (DateTimeValue) value;
      }
      if (value instanceof Time) {
         return new DateTimeValue((Time) value);
      }
      if (value instanceof java.sql.Date) {
         LocalDate date = ((java.sql.Date) value).toLocalDate();
         return new DateTimeValue(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
      }
      if (value instanceof java.util.Date) {
         LocalDateTime time = value instanceof java.sql.Timestamp ? ((java.sql.Timestamp) value).toLocalDateTime()
            : LocalDateTime.ofInstant(((java.util.Date) value).toInstant(), ZoneId.systemDefault());
         return new DateTimeValue(time.getYear(), time.getMonthValue(), time.getDayOfMonth(), time.getHour(),
            time.getMinute(), time.getSecond(), time.getNano() / 1000000);
      }
      String text = getValueAsString(value, "").trim();
      try {
         return formatter == null ? DateTimeValue.parse(text) : DateTimeValue.parseWithLocale(text, formatter.getLocale().toLanguageTag());
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * jdbcObjType is a java.sql.Types code; date and time types give a DateTimeValue, and other
    * codes give the value unchanged. subType is not used.
    */
   @Override
   public Object getValueAsObject(Object value, int jdbcObjType, int subType, Object defaultValue) throws Exception {
      if (value == null) {
         return defaultValue;
      }
      switch (jdbcObjType) {
         case Types.CHAR:
         case Types.VARCHAR:
         case Types.LONGVARCHAR:
         case Types.NCHAR:
         case Types.NVARCHAR:
         case Types.LONGNVARCHAR:
            return getValueAsString(value, null);
         case Types.TINYINT:
            return getValueAsByte(value, (byte) 0);
         case Types.SMALLINT:
            return getValueAsShort(value, (short) 0);
         case Types.INTEGER:
            return getValueAsInt(value, 0);
         case Types.BIGINT:
            return getValueAsLong(value, 0L);
         case Types.REAL:
            return getValueAsFloat(value, 0f);
         case Types.FLOAT:
         case Types.DOUBLE:
            return getValueAsDouble(value, 0d);
         case Types.DECIMAL:
         case Types.NUMERIC:
            return getValueAsDecimal(value, null);
         case Types.BIT:
         case Types.BOOLEAN:
            return getValueAsBoolean(value, false);
         case Types.BINARY:
         case Types.VARBINARY:
         case Types.LONGVARBINARY:
            return getValueAsBinary(value, null, null);
         case Types.DATE:
         case Types.TIME:
         case Types.TIMESTAMP:
            return getValueAsRSBDateTime(value, null);
         default:
            return value;
      }
   }

   /**
    * A date and time as the text of a DATETIME literal: yyyy-MM-dd HH:mm:ss.
    */
   public String convertToString(DateTimeValue value) {
      return value == null ? null : value.format("yyyy-MM-dd HH:mm:ss");
   }

   /**
    * The value as a transfer writes it; a cast of a particular column type overrides this, and the
    * plain converter passes the value on.
    */
   public Object convert(Object value, TransferOptions options) throws Exception {
      return value;
   }

   /**
    * Reads a value given as text as this java.sql.Types code (an updategram's attribute values).
    */
   public Object convertToObject(String text, int sqlType, int subType) throws Exception {
      return getValueAsObject(text, sqlType, subType, null);
   }
}
