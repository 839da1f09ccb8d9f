package cdata.sql;

import CalvoRio.DateTimeHelper;
import CalvoRio.DateTimeValue;
import CalvoRio.DateValue;
import CalvoRio.StringUtil2;
import CalvoRio.TimeValue;

import java.io.InputStream;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Locale;

/**
 * QueryParameter class
 * This class holds the information used to replace parameter markers in the query text. 
 */
public class QueryParameter {
	

	/** The constant DIR_IN */
	public static final int DIR_IN = 0;
	
	
	/** The constant DIR_OUT */
	public static final int DIR_OUT = 1;
	
	
	/** The constant DIR_INOUT */
	//Flag value indicating that the parameter marker is both an input and output parameter
	public static final int DIR_INOUT = 2;
	
	
	/** the constant DIR_RETURN */
	//Flag value indicating that the marker is a return value 
	public static final int DIR_RETURN = 3;

	/** The parameter name.  May match parameter markers in the query text. */
	private String name;
	
	
	/** The data type of the parameter */
	private int dataType;
	
	/** The value used to replace the parameter marker */
	private Object value;
	
	
	/** The length of the parameter (if available). */
	private int length;
	
	
	/** This value indicates whether a numeric parameter is signed or not.
	 * It is only used for numbers, when the value should be output as
	 * signed or unsigned ints or longs.
	 */
	private boolean sign;
	
	/** 
	 * This contains the time/date format for this parameter, if different from 
	 * the global source format values
	 * 
	 */
	private SourceDataTimeFormats sourceDateTimeFormats=null;
	
	
	/** This flag indicates the parameter marker represents an input, output, input/output, or return value.
	 * Values are defined as constants within this class.
	 */
	private int direction;
	
	/**
	 * Index 0 to 15 maps a nibble to a lowercase hex digit, and both hex writers rely on this
	 * order.
	 */
	private static final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	/**
	 * The default date/time format used when converting date/time values to 
	 * strings for matching parameter markers with replacement values contained
	 * in the QueryParameter objects.
	 */
	private static final String defaultDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * A shared default set of formats built from defaultDateTimeFormat.
	 */
	public static final SourceDataTimeFormats DEFAULTDATETIMEFORMATS = new SourceDataTimeFormats(null, defaultDateTimeFormat, null, null);
	
	
	/** Instantiates a query parameter with a direction of DIR_IN and VARCHAR as the data type. 
	 * 
	 * @param name Parameter name.
	 * @param value The value replacing the parameter marker.
	 */
	public QueryParameter(String name, Object value)
	{
		// Parameters created with only a name and value are VARCHAR inputs.
		this(name, Types.VARCHAR, DIR_IN, value);
	}


	/** Instantiates a query parameter variable with a direction of DIR_IN.
	 * 
	 * @param name Parameter name.
	 * @param dataType Parameter data type.
	 * @param value The value replacing the parameter marker.
	 */
	public QueryParameter(String name, int dataType, Object value)
	{
		this(name, dataType, DIR_IN, value);
	}
	
	
	/** Instantiates a query parameter variable of the given direction of type DIR_IN, DIR_OUT, or DIR_RETURN.
	 * 
	 * @param name Parameter name.
	 * @param dataType Parameter data type.
	 * @param direction The direction of the parameter.
	 * @param value The value replacing the parameter marker.
	 */
	public QueryParameter(String name, int dataType, int direction, Object value) {
		// Numbers default to signed unless the five-argument constructor says otherwise.
		this(name, dataType, direction, value, true);
	}
	
	/**
	 * length stays 0 here; only the stream constructor sets it.
	 */
	public QueryParameter(String name, int dataType, int direction, Object value, boolean sign) {
		this.name = name;
		this.dataType = dataType;
		this.direction = direction;
		this.value = value;
		this.sign = sign;
	}
	
	/**
	 * length is the byte budget for readValue. A negative length means reading until the stream
	 * ends.
	 */
	public QueryParameter(String name, int dataType, int direction, InputStream value, int length) {
		this.name = name;
		this.dataType = dataType;
		this.direction = direction;
		this.value = value;
		this.length = length;
		this.sign = true;
	}
	
	/** 
	 * Returns the name of the QueryParameter.
	 * @return String The name of the QueryParameter
	 */
	public String getName() {
		return this.name;
	}
	
	
	/** Sets the name of the parameter variable.
	 * 
	 * @param name The name of the QueryParameter.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	
	/** Returns the data type of the parameter.
	 * 
	 * @return int The data type of the parameter.
	 */
	public int getDataType() {
		return this.dataType;
	}
	
	
	/** Sets the data type of the parameter.
	 * 
	 * @param dataType The data type of the parameter.
	 */
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	
	
	/** Returns the direction of the parameter.
	 * 
	 * @return Parameter marker type (DIR_IN, DIR_OUT, etc.). 
	 */
	public int getDirection() {
		return this.direction;
	}
	
	/** Returns the length of the parameter.
	 * 
	 * @return The length of the parameter marker. 
	 */
	public int getLength() {
		return this.length;
	}
	
	public boolean getSign() {
		return this.sign;
	}
	
	/**
	 * This returns the parameter value as originally set without formatting.
	 * 
	 * @return Parameter marker replacement value.
	 */
	public Object getOriginalValue()
	{
		return this.value;
	}

	
	/** Sets the value of the parameter.
	 * 
	 * @param value The value replacing the parameter marker.
	 */
	public void setValue(Object value) {
		this.value = value;
	}
	
	
	/** Sets the direction of an existing query parameter.
	 * 
	 * @param direction 0,1,2 or 3. See constants in QueryParameter.
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	/*
	 * This sets the time/date formatting for this parameter instance.
	 */
	public void setSourceDateTimeFormats(SourceDataTimeFormats sourceDateTimeFormats) {
		this.sourceDateTimeFormats = sourceDateTimeFormats;
	}
	public SourceDataTimeFormats getSourceDateTimeFormats() {
		return this.sourceDateTimeFormats;
	}
	
	/**
	 * This should only be used for streams.
	 * @return The number of bytes read, or -1 if the value is not a binary stream.
	 * @throws Exception 
	 */
	public int readValue(byte[] b, int offset, int max) throws Exception {
		int ret = -1;
		// -2, -3 and -4 are java.sql.Types BINARY, VARBINARY and LONGVARBINARY. Any other type, or
		// a value that is not a stream, returns -1 without reading.
		if ((this.dataType == Types.BINARY || this.dataType == Types.VARBINARY || this.dataType == Types.LONGVARBINARY) && this.value instanceof InputStream) {
			InputStream is = (InputStream)this.value;
			if (this.length >= 0) {
				// Each call lowers length by the bytes read. With length 100 and max 64, the first
				// call reads at most 64, and if it gets 64, the next reads at most 36.
				ret = readChunk(is, b, offset, Math.min(max, this.length));
				this.length -= ret;
				return ret;
			}
			return readChunk(is, b, offset, max);
		}
		return ret;
	}
	
	/** 
	 * Returns the value of the parameter marker as it should be written into the query. Locale is en_us.
	 * 
	 * @see #getValueAsString(Locale)
	 * @return String ParameterMarker value as it should appear in the query. 
	 */
	public String getValueAsString() {
		return getValueAsString(Locale.US);
	}
	
	
	/** Returns the value of the parameter marker for use at the target as a string.
	 * 
	 * @see #getValueAsString()
	 * @param locale The locale.
	 * @return String ParameterMarker value as it should appear in the query.
	 */
	public String getValueAsString(Locale locale) {
		// Null stays null here, while formatValue turns null into "". Strings are returned as-is,
		// without date formatting or unsigned conversion.
		if (this.value == null)
			return null;
		if (this.value instanceof String)
			return (String)this.value;
		return formatValue(this.value, locale, this.sourceDateTimeFormats, dataType, sign);
	}

	public Object clone() {
		// The copy keeps name, type, direction, sign and the same value object. length and the
		// per-parameter formats return to their defaults.
		return new QueryParameter(name, dataType, direction, value, sign);
	}

	private static int readChunk(InputStream stream, byte[] b, int offset, int max) throws Exception {
		return stream.read(b, offset, max);
	}
	
	private static String formatValue(Object value, Locale locale, SourceDataTimeFormats sourceDateTimeFormats, int dataType, boolean sign) {
		if (value == null)
			return "";
		
		// Kind 0 uses DateTimeFormatForQueryParameter, 1 uses DateFormat and 2 uses TimeFormat.
		// Each falls back to defaultDateTimeFormat when unset or empty. Other kinds fall through
		// to the checks below.
		if (value instanceof DateTimeValue) {
			int kind=((DateTimeValue)value).getKind();
			if (kind == 0) {
				if ((sourceDateTimeFormats!=null) && !StringUtil2.isNullOrEmpty(sourceDateTimeFormats.DateTimeFormatForQueryParameter))
					return ((DateTimeValue)value).format(sourceDateTimeFormats.DateTimeFormatForQueryParameter);
				return ((DateTimeValue)value).format(defaultDateTimeFormat);
			} else if (kind == 1) {
				if ((sourceDateTimeFormats!=null) && !StringUtil2.isNullOrEmpty(sourceDateTimeFormats.DateFormat))
					return ((DateTimeValue)value).format(sourceDateTimeFormats.DateFormat);
				return ((DateTimeValue)value).format(defaultDateTimeFormat);
			} else if (kind == 2) {
				if ((sourceDateTimeFormats!=null) && !StringUtil2.isNullOrEmpty(sourceDateTimeFormats.TimeFormat))
					return ((DateTimeValue)value).format(sourceDateTimeFormats.TimeFormat);
				return ((DateTimeValue)value).format(defaultDateTimeFormat);
			}
		}

		if (value instanceof DateValue) {
			if ((sourceDateTimeFormats!=null) && !StringUtil2.isNullOrEmpty(sourceDateTimeFormats.DateFormat))
				return ((DateValue)value).format(sourceDateTimeFormats.DateFormat);
			return ((DateValue)value).format(defaultDateTimeFormat);
		} else if (value instanceof TimeValue) {
			TimeValue.FormatOptions formatOptions = TimeValue.newFormatOptions();
			if ((sourceDateTimeFormats!=null) && !StringUtil2.isNullOrEmpty(sourceDateTimeFormats.TimeFormat))
				formatOptions.format = sourceDateTimeFormats.TimeFormat;
			else
				formatOptions.format = defaultDateTimeFormat;
			return ((TimeValue)value).format(formatOptions);
		} else if (value instanceof Date) {
			// Time, java.sql.Date and Timestamp are Date subclasses, so they are tested before
			// plain Date. For a plain Date the JDBC dataType picks the format. SimpleDateFormat is
			// not thread-safe, so a new one is built per call.
			SimpleDateFormat timestampFormatter = null;
			if ((value instanceof Time) ) {
				if ((sourceDateTimeFormats!=null) && !StringUtil2.isNullOrEmpty(sourceDateTimeFormats.TimeFormat))
					timestampFormatter = new SimpleDateFormat(sourceDateTimeFormats.TimeFormat);
				else
					timestampFormatter = new SimpleDateFormat(defaultDateTimeFormat);
			} else if ((value instanceof java.sql.Date)) {
				if ((sourceDateTimeFormats!=null) && !StringUtil2.isNullOrEmpty(sourceDateTimeFormats.DateFormat))
					timestampFormatter = new SimpleDateFormat(sourceDateTimeFormats.DateFormat);
				else
					timestampFormatter = new SimpleDateFormat(defaultDateTimeFormat);
			} else if (value instanceof Timestamp) {
				if ((sourceDateTimeFormats!=null) && !StringUtil2.isNullOrEmpty(sourceDateTimeFormats.DateTimeFormatForQueryParameter))
					timestampFormatter = new SimpleDateFormat(sourceDateTimeFormats.DateTimeFormatForQueryParameter);
				else
					timestampFormatter = new SimpleDateFormat(defaultDateTimeFormat);
			} else if (value instanceof Date) {
				if (Types.TIMESTAMP == dataType ) {
					if ((sourceDateTimeFormats!=null) && !StringUtil2.isNullOrEmpty(sourceDateTimeFormats.DateTimeFormatForQueryParameter))
						timestampFormatter = new SimpleDateFormat(sourceDateTimeFormats.DateTimeFormatForQueryParameter);
					else
						timestampFormatter = new SimpleDateFormat(defaultDateTimeFormat);
				} else if (Types.DATE == dataType) {
					if ((sourceDateTimeFormats!=null) && !StringUtil2.isNullOrEmpty(sourceDateTimeFormats.DateFormat))
						timestampFormatter = new SimpleDateFormat(sourceDateTimeFormats.DateFormat);
					else
						timestampFormatter = new SimpleDateFormat(defaultDateTimeFormat);
				} else if (Types.TIME == dataType) {
					if ((sourceDateTimeFormats!=null) && !StringUtil2.isNullOrEmpty(sourceDateTimeFormats.TimeFormat))
						timestampFormatter = new SimpleDateFormat(sourceDateTimeFormats.TimeFormat);
					else
						timestampFormatter = new SimpleDateFormat(defaultDateTimeFormat);
				} else
					timestampFormatter = new SimpleDateFormat(defaultDateTimeFormat);
			} 
			return timestampFormatter.format(value);
		}

		if (value instanceof LocalDateTime) {
            if ((sourceDateTimeFormats != null) && !StringUtil2.isNullOrEmpty(sourceDateTimeFormats.DateTimeFormatForQueryParameter))
                return DateTimeHelper.formatDateTime((LocalDateTime) value, sourceDateTimeFormats.DateTimeFormatForQueryParameter);
            return DateTimeHelper.formatDateTime((LocalDateTime) value, defaultDateTimeFormat);
        }
		
		// Formatting reads the stream to its end, so the stream's contents can be turned into hex
		// only once.
		if (value instanceof InputStream) {
			try {
				return streamToHex((InputStream)value);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		if (value instanceof byte[]) {
			return bytesToHex((byte[])value);
		}
		// Examples: (byte)-1 gives 255, (short)-1 gives 65535 and -1 gives 4294967295. For Long
		// -1, -1 + MAX + 1 = MAX, then + MAX + 1 = 18446744073709551615, which is built with
		// BigInteger so it cannot overflow, and returned as a String.
		if (!sign) {
			// Reinterpret negative values as unsigned
			if ((value instanceof Byte) && ((Byte)value < 0))
				value = ((Byte)value).byteValue() & 0xff;
			else if ((value instanceof Short) && ((Short)value < 0))
				value = ((Short)value).shortValue() & 0xffff;
			else if ((value instanceof Integer) && ((Integer)value < 0))
				value = ((Integer)value).intValue() & 0xffffffffL;
			else if ((value instanceof Long) && ((Long)value < 0))
				value = BigInteger.valueOf((Long)value + Long.MAX_VALUE + 1L).add(BigInteger.valueOf(Long.MAX_VALUE))
						.add(BigInteger.valueOf(1L)).toString();
		}
		return value.toString();
	}

	private static String streamToHex(InputStream is) throws Exception {
		StringBuilder ret = new StringBuilder();
		byte[] b = new byte[1024];
		int r;
		// Stops when a read returns zero or less, so an empty stream gives "".
		while ((r = is.read(b, 0, b.length)) > 0) {
			for (int i = 0; i < r; i++) {
				// Masking with 240 before the shift keeps the index within 0 to 15 for negative
				// bytes, so (byte)0xAB gives "ab".
				ret.append(hexDigits[(b[i] & 240) >> 4]);
				ret.append(hexDigits[b[i] & 15]);
			}
		}
		return ret.toString();
	}
		
	private static String bytesToHex(byte[] b) {
		// A null array formats as an empty string.
		if (b ==null)
			return "";
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			ret.append(hexDigits[(b[i] & 240) >> 4]);
			ret.append(hexDigits[b[i] & 15]);
		}
		return ret.toString();
	}
}
