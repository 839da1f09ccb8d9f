/*
 * Converts an arbitrary value to a requested Java type, with one method per target type; each
 * takes a fallback default and any may throw. Binary conversion also takes a default charset, and
 * the object form takes a JDBC type code and a subtype.
 */
package cdata.sql;

import CalvoRio.DateTimeValue;

import java.math.BigDecimal;
import java.nio.charset.Charset;

public interface IValueConverter {
  String getValueAsString(Object value, String defaultValue) throws Exception; 
  long getValueAsLong(Object value, long defaultValue) throws Exception;
  int getValueAsInt(Object value, int defaultValue) throws Exception;
  short getValueAsShort(Object value, short defaultValue) throws Exception;
  byte getValueAsByte(Object value, byte defaultValue) throws Exception;
  byte[] getValueAsBinary(Object value, Charset defaultCharset, byte[] defaultValue) throws Exception;
  boolean getValueAsBoolean(Object value, boolean defaultValue) throws Exception;
  double getValueAsDouble(Object value, double defaultValue) throws Exception;
  float getValueAsFloat(Object value, float defaultValue) throws Exception;
  BigDecimal getValueAsDecimal(Object value, BigDecimal defaultValue) throws Exception;
  DateTimeValue getValueAsRSBDateTime(Object value, DateTimeValue defaultValue) throws Exception;
  Object getValueAsObject(Object value, int jdbcObjType, int subType, Object defaultValue) throws Exception;
}
