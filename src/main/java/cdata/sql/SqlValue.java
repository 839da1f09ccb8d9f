/*
 * Holds an immutable literal. The constructors that take text derive the java.sql.Types code from
 * the kind and the text, while the constructor that takes a code derives the kind from it. Later
 * reads go through the typed getters, which work on the value's string form and give back the
 * caller's default for NULL or for text they cannot read. Two values are equal when their kind,
 * code and value match. The hash uses only the kind and the value, which still agrees with equals.
 */
package cdata.sql;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A typed literal value: its kind, its java.sql.Types data type, the value as given (text for
 * values read from SQL) and the date-time formats it is read with.
 */
public class SqlValue {
   public static final SourceDataTimeFormats DEFAULTDATETIMEFORMATS = QueryParameter.DEFAULTDATETIMEFORMATS;
   /**
    * One shared NULL literal, so getNullValueInstance hands every caller the same object.
    */
   private static final SqlValue NULL_VALUE = new SqlValue(SqlValueType.NULL, null);

   private final SqlValueType valueType;
   private final int dataType;
   private final Object value;
   private final SourceDataTimeFormats culture;

   public SqlValue(SqlValueType valueType, String value) {
      this(valueType, value, DEFAULTDATETIMEFORMATS);
   }

   public SqlValue(SqlValueType valueType, String value, SourceDataTimeFormats culture) {
      this.valueType = valueType;
      this.value = value;
      this.culture = culture;
      // The code comes from the kind and the text, computed after the fields are set: NUMBER "42"
      // gives INTEGER, while STRING "42" gives VARCHAR.
      this.dataType = dataTypeOf(valueType, value);
   }

   /**
    * A value of a java.sql.Types data type; a null value is a NULL.
    */
   public SqlValue(int dataType, Object value, SourceDataTimeFormats culture) {
      this.dataType = dataType;
      this.value = value;
      this.culture = culture;
      // A null value forces the kind to NULL, but dataType keeps the code given. A null VARCHAR
      // therefore reports kind NULL with code VARCHAR.
      this.valueType = value == null ? SqlValueType.NULL : valueTypeOf(dataType);
   }

   public static SqlValue getNullValueInstance() {
      return NULL_VALUE;
   }

   public SqlValueType getValueType() {
      return valueType;
   }

   public int getDataType() {
      return dataType;
   }

   public Object getOriginalValue() {
      return value;
   }

   public SourceDataTimeFormats getCulture() {
      return culture;
   }

   /**
    * Also true when the kind is not NULL but the value is, as the text constructors allow.
    */
   public boolean isNull() {
      return valueType == SqlValueType.NULL || value == null;
   }

   public String getValueAsString(String defaultValue) {
      return isNull() ? defaultValue : value.toString();
   }

   public int getValueAsInt(int defaultValue) {
      try {
         // The text is read as a BigDecimal and must be an exact int. "12.0" gives 12. "12.5" and
         // "3000000000" raise ArithmeticException, and "abc" raises NumberFormatException; each of
         // these returns the default.
         return isNull() ? defaultValue : new BigDecimal(value.toString().trim()).intValueExact();
      } catch (ArithmeticException | NumberFormatException e) {
         return defaultValue;
      }
   }

   public boolean getValueAsBool(boolean defaultValue) {
      if (isNull()) {
         return defaultValue;
      }
      String text = value.toString().trim();
      // Only true, false (any case), 1 and 0 are read, after trimming. Text such as "yes" falls
      // through to the default.
      if (text.equalsIgnoreCase("true") || text.equals("1")) {
         return true;
      }
      if (text.equalsIgnoreCase("false") || text.equals("0")) {
         return false;
      }
      return defaultValue;
   }

   @Override
   public boolean equals(Object other) {
      if (!(other instanceof SqlValue)) {
         return false;
      }
      SqlValue v = (SqlValue)other;
      return valueType == v.valueType && dataType == v.dataType
         && (value == null ? v.value == null : value.equals(v.value));
   }

   @Override
   public int hashCode() {
      // dataType is left out of the hash; values that are equal share kind and value, so their
      // hashes still match.
      return valueType.hashCode() * 31 + (value == null ? 0 : value.hashCode());
   }

   private static int dataTypeOf(SqlValueType valueType, String value) {
      switch (valueType) {
         case STRING:
            return Types.VARCHAR;
         case BOOLEAN:
            return Types.BOOLEAN;
         case DATETIME:
            return Types.TIMESTAMP;
         case NUMBER:
            // Whole-number text is sized by its digits without the sign. "-123456789" has 9 digits
            // and gives INTEGER; "1234567890" has 10 and gives BIGINT. Text with a point or an
            // exponent, or no text at all, gives DOUBLE.
            if (value != null && value.matches("[-+]?\\d+")) {
               return value.replaceFirst("^[-+]", "").length() < 10 ? Types.INTEGER : Types.BIGINT;
            }
            return Types.DOUBLE;
         case NULL:
            return Types.NULL;
         default:
            return Types.OTHER;
      }
   }

   private static SqlValueType valueTypeOf(int dataType) {
      switch (dataType) {
         case Types.CHAR:
         case Types.VARCHAR:
         case Types.LONGVARCHAR:
         case Types.NCHAR:
         case Types.NVARCHAR:
         case Types.LONGNVARCHAR:
         case Types.CLOB:
         case Types.NCLOB:
            return SqlValueType.STRING;
         case Types.TINYINT:
         case Types.SMALLINT:
         case Types.INTEGER:
         case Types.BIGINT:
         case Types.REAL:
         case Types.FLOAT:
         case Types.DOUBLE:
         case Types.DECIMAL:
         case Types.NUMERIC:
            return SqlValueType.NUMBER;
         case Types.BIT:
         case Types.BOOLEAN:
            return SqlValueType.BOOLEAN;
         case Types.DATE:
         case Types.TIME:
         case Types.TIMESTAMP:
         case Types.TIME_WITH_TIMEZONE:
         case Types.TIMESTAMP_WITH_TIMEZONE:
            return SqlValueType.DATETIME;
         case Types.NULL:
            return SqlValueType.NULL;
         default:
            // Codes outside the listed groups, such as BINARY, give UNKNOWN.
            return SqlValueType.UNKNOWN;
      }
   }
}
