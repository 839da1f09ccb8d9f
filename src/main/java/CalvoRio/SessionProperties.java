/*
 * Holds MySQL-style system variable values for one connection. Defaults are built once into a
 * static table on the first construction and copied into each instance, so later changes stay with
 * that instance. Keys are lowercased on read and write. NULL and DEFAULT values are translated
 * when set, and each setProperty call that stores a value is reported to the listener.
 */
package CalvoRio;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Contains the variable/value pairs for a connection to a MySQLServer.
 */
class SessionProperties {
	/**
	 * Key names must stay lowercase: lookups lowercase the caller's key, so a mixed-case constant
	 * would never be found.
	 */
	public static String versionComment = "version_comment";
	public static String maxAllowedPacket = "max_allowed_packet";
	public static String netBufferLength = "net_buffer_length";
	public static String characterSetClient = "character_set_client";
	public static String characterSetServer = "character_set_server";
	public static String characterSetConnection = "character_set_connection";
	public static String characterSetResults = "character_set_results";
	public static String sqlMode = "sql_mode";
	public static String autoIncrementIncrement = "auto_increment_increment";
	public static String autoIncrementOffset = "auto_increment_offset";
	public static String autocommit = "autocommit";
	public static String lowerCaseTableNames = "lower_case_table_names";
	public static String sqlSafeUpdates = "sql_safe_updates";
	public static String sqlQuoteShowCreate = "sql_quote_show_create";
	public static String waitTimeout = "wait_timeout";
	public static String interactiveTimeout = "interactive_timeout";
	public static String sqlSelectLimit = "sql_select_limit";
	public static String sqlAutoIsNull = "sql_auto_is_null";
	public static String versionProperty = "version";
	public static String generalLog = "general_log";
	public static String generalLogFile = "general_log_file";
	public static String netWriteTimeout = "net_write_timeout";
	public static String oldPasswords = "old_passwords";
	public static String performanceSchema = "performance_schema";
	public static String logOutput = "log_output";
	public static String maxConnections = "max_connections";
	public static String maxSessions = "max_sessions";
	public static String maxUsers = "max_users";
	public static String maxDatabases = "max_databases";
	public static String requireSsl = "require_ssl";
	public static String enableSsl = "enable_ssl";
	public static String timeZone = "time_zone";
	public static String systemTimeZone = "system_time_zone";
	public static String txIsolation = "tx_isolation";
	public static String queryCacheSize = "query_cache_size";
	public static String queryCacheType = "query_cache_type";
	public static String initConnect = "init_connect";
	public static String cloudhubSslCert = "cloudhub_ssl_cert";

	// Keys that are not reported as session properties.
	private static final String[] limitKeys = new String[] {
		SessionProperties.maxConnections, SessionProperties.maxSessions,
		SessionProperties.maxUsers, SessionProperties.maxDatabases };

	/**
	 * Read only when the defaults are first built, so changing it after the first construction
	 * does not alter the version default.
	 */
	public static String serverVersion = "5.7.6";

	public static final String GLOBAL_SCOPE = "GLOBAL";
	public static final String SESSION_SCOPE = "SESSION";

	/**
	 * Shared by all instances and filled once; values is each instance's own copy.
	 */
	private static Hashtable defaultValues;

	private Hashtable values;
	private PropertyListener listener;

	public SessionProperties(PropertyListener listener) {
		this.listener = listener;

		// The class lock keeps concurrent first constructions from building the defaults twice or
		// copying a half-filled table.
		synchronized (SessionProperties.class) {
		if (defaultValues == null) {
			defaultValues = new Hashtable();
			defaultValues.put(characterSetClient, CharsetNames.defaultCharset);
			defaultValues.put(characterSetServer, CharsetNames.defaultCharset);
			defaultValues.put(characterSetConnection, CharsetNames.defaultCharset);
			defaultValues.put(characterSetResults, CharsetNames.defaultCharset);

			defaultValues.put(autoIncrementIncrement, "1");
			defaultValues.put(autoIncrementOffset, "1");

			defaultValues.put(autocommit, "1");

			defaultValues.put(maxAllowedPacket, "" + ServerDefaults.maxAllowedPacket);
			defaultValues.put(netBufferLength, "16384");

			defaultValues.put(versionComment, "26.0.9770.0");

			defaultValues.put(sqlMode,
			 "NO_AUTO_VALUE_ON_ZERO,NO_KEY_OPTIONS,NO_TABLE_OPTIONS," +
			 "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
			defaultValues.put(lowerCaseTableNames, "1");
			defaultValues.put(sqlSafeUpdates, "0");
			defaultValues.put(sqlQuoteShowCreate, "1");
			defaultValues.put(waitTimeout, "28800");
			defaultValues.put(interactiveTimeout, "28800");
			defaultValues.put(sqlSelectLimit, "18446744073709551615");
			defaultValues.put(sqlAutoIsNull, "OFF");
			defaultValues.put(versionProperty, serverVersion);

			defaultValues.put(generalLog, "0");
			defaultValues.put(generalLogFile, "");

			defaultValues.put(netWriteTimeout, "60");
			defaultValues.put(oldPasswords, "0");
			defaultValues.put(performanceSchema, "0");
			defaultValues.put(logOutput, "FILE");

			defaultValues.put(maxConnections, "0");
			defaultValues.put(maxSessions, "0");
			defaultValues.put(maxUsers, "" + Integer.MAX_VALUE);
			defaultValues.put(maxDatabases, "" + Integer.MAX_VALUE);
			defaultValues.put(requireSsl, "FALSE");
			defaultValues.put(enableSsl, "TRUE");

			defaultValues.put(timeZone, "SYSTEM");
			defaultValues.put(systemTimeZone, TimeZone.getDefault().getID());

			defaultValues.put(queryCacheSize, "0");
			defaultValues.put(queryCacheType, "OFF");

			defaultValues.put(txIsolation, "REPEATABLE-READ");

			defaultValues.put(initConnect, "");
			defaultValues.put(cloudhubSslCert, "");

			// Replaces the systemTimeZone entry put above, so the value kept is the ID of the
			// default Calendar's time zone.
			defaultValues.put(systemTimeZone,
				Calendar.getInstance().getTimeZone().getID());
		}
		// A separate copy means setProperty changes one connection's values, never the shared
		// defaults.
		values = copyTable(defaultValues);
		}
	}

	/**
	 * The key must be non-null; an unknown key returns null rather than a default.
	 */
	public String getProperty(String key) {

		key = key.toLowerCase();

		if (values.containsKey(key))
			return((String)values.get(key));

		return(null);
	}

	/**
	 * The limit keys report false even though they have defaults: max_users is present yet is not
	 * a session property. Any other key counts only if present.
	 */
	public boolean isSessionProperty(String key) {
		boolean s = true;

		for (String k : limitKeys) {
			if (StringUtil2.textEquals(k, key)) {
				s = false;
				break;
			}
		}

		if (s == false)
			return(s);

		return(hasProperty(key));
	}

	/**
	 * Any exception thrown by the conversion is swallowed, and defVal is returned instead.
	 */
	public int getIntProperty(String key, int defVal) {
		try {
			return(StringUtil2.toInt(getProperty(key), defVal));
		}
		catch (Exception e) {
			return(defVal);
		}
	}

	public boolean getBooleanProperty(String key, boolean defVal) {
		try {
			return(StringUtil2.toBoolean(getProperty(key), defVal));
		}
		catch (Exception e) {
			return(defVal);
		}
	}

	public long getLongProperty(String key, long defVal) {
		try {
			return(StringUtil2.toLong(getProperty(key), defVal));
		}
		catch (Exception e) {
			return(defVal);
		}
	}

	public boolean hasProperty(String key) {

		key = key.toLowerCase();

		return(values.containsKey(key));
	}

	public void setProperty(String key, String value) {
		setPropertyInternal(key, value, false);
	}

	/**
	 * A null value is ignored, with no store and no notification. When fireListeners is true the
	 * method returns before notifying; setProperty passes false, so its calls always notify.
	 */
	private void setPropertyInternal(String key, String value, Boolean fireListeners) {

		if (null == value)
			return;

		// Example: ("AUTOCOMMIT", "Default") stores "1" under autocommit, while "null" in any case
		// stores an empty string. An unknown key with DEFAULT also stores an empty string.
		if (value.equalsIgnoreCase("NULL"))
			value = "";
		else if (value.equalsIgnoreCase("DEFAULT")) {
			key = key.toLowerCase();

			if (defaultValues.containsKey(key))
				value = (String)defaultValues.get(key);
			else value = "";
		}

		// Stored under the lowercased key, so getProperty and hasProperty find it.
		values.put(key.toLowerCase(), value);

		if (fireListeners == true)
			return;

		notifyListener(key.toLowerCase(), value);
	}

	/**
	 * The order follows the Hashtable key enumeration, which is unspecified.
	 */
	public String[] getPropertyNames() {

		String[] propertyNames = new String[values.size()];
		Enumeration keys = values.keys();

		int a = 0;
		while (keys.hasMoreElements())
			propertyNames[a++] = (String)keys.nextElement();

		return(propertyNames);
	}

	/**
	 * The constructor first copies the defaults, which copyValuesFrom then replaces; the copy
	 * shares this object's listener.
	 */
	public SessionProperties copy() {
		SessionProperties p = new SessionProperties(listener);
		p.copyValuesFrom(this);
		return(p);
	}

	/**
	 * Replaces the whole table rather than merging, so keys missing from p are gone afterwards; no
	 * listener is notified.
	 */
	public void copyValuesFrom(SessionProperties p) {
		values = copyTable(p.values);
	}

	/**
	 * Builds a new table holding the same key and value references.
	 */
	private Hashtable copyTable(Hashtable h) {

		Hashtable c = new Hashtable();

		Enumeration keys = h.keys();
		String key;

		while (keys.hasMoreElements()) {
			key = (String)keys.nextElement();
			c.put(key, h.get(key));
		}

		return(c);
	}

	private void notifyListener(String key, String value) {
		if (listener != null)
			listener.propertyChanged(key, value);
	}

	/**
	 * Copy the current object.
	 * @return A copy of the current object.
	 * @exception CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns copy() instead of calling Object.clone, so it does not throw
		// CloneNotSupportedException.
		return(copy());
	}
}
