/*
 * Gathers usage figures for a data connection library and sends them, encrypted, as a query string
 * to a check endpoint. The constructor fixes process-level details in a UsageData record,
 * setConfig and recordConnection add per-connection details under configLock, and addCount bumps
 * four atomic counters. sendUsage snapshots that record with collectUsage, which also drains the
 * counters to zero, and hands the snapshot to a CheckRequest. The CheckRequest reads proxy and
 * firewall settings from the connection, serializes the fields with indexed length prefixes,
 * encrypts them with TeaCipher and issues an HTTP GET on the calling thread or a new one. Auto and
 * throttled sends share lastSendTime and sendLock, and skip sending when any send started within
 * the last five minutes.
 */
package CalvoRio;

import cdata.sql.DbOptions;
import cdata.sql.IDataConnection;
import cdata.sql.ILogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class UsageReporter {

	/**
	 * Ids accepted as setConfig's fieldId; any other value is logged as unknown and ignored.
	 */
	public static final int FIELD_OEM_KEY = 1; // OEM key
	public static final int FIELD_PROFILE = 2; // Connection profile
	public static final int FIELD_CLOUD_NODE_ID = 3; // Cloud Node ID
	public static final int FIELD_AUTH_SCHEME = 4; // Authentication Scheme
	public static final int FIELD_SCHEMA_NAME = 5; // Schema name
	public static final int FIELD_CLIENT_ID = 6; // perfAccountID
	public static final int FIELD_PACKAGE_NAME = 7; // package-name

	/**
	 * Modes for sendUsage: SYNC and ASYNC snapshot and send whenever there is data, while
	 * THROTTLED and AUTO first check lastSendTime, and AUTO also checks the request threshold.
	 */
	public static final int SEND_SYNC = 1; // Synchronous send
	public static final int SEND_ASYNC = 2; // Async send
	public static final int SEND_THROTTLED = 3; // Async send, at most once per interval
	public static final int SEND_AUTO = 4; // Auto send

	/**
	 * Counter kinds for addCount, each mapped to one of the four AtomicLong fields below.
	 */
	public static final int COUNTER_REQUESTS = 1; // Requests
	public static final int COUNTER_ERRORS = 2; // Errors
	public static final int COUNTER_ROWS = 3; // Rows fetched
	public static final int COUNTER_BYTES = 4; // Bytes read

	/**
	 * Held around every write to the shared usage record, so concurrent setConfig calls, including
	 * the read-then-append of profiles, do not interleave.
	 */
	private static final Object configLock = new Object(); // config field lock
	/**
	 * Serializes the second, locked check of throttled and auto sends, so two threads that both
	 * pass the first check cannot both send.
	 */
	private static final Object sendLock = new Object(); // send data lock

	/**
	 * Written as the first, unencrypted byte of every payload, ahead of the cipher output.
	 */
	private static final byte payloadVersion = 6; // data version
	private static final String versionCheckUrl = "https://vcheck.example"; // check url
	private static final String instanceMetadataUrl = "http://169.254.169.254"; // cloud instance metadata
	// The system properties that point the two addresses elsewhere (the values above are the defaults).
	static final String CHECK_URL_SETTING = "usagereporter.checkurl";
	static final String METADATA_URL_SETTING = "usagereporter.metadataurl";
	/**
	 * Only the first 16 UTF-8 bytes matter; TeaCipher zero-pads shorter keys to 16 bytes.
	 */
	private static final String cipherKey = "<cipher-key>"; // tea cipher key

	/**
	 * When set and non-empty, this environment variable replaces the node id passed to the
	 * constructor.
	 */
	private static final String NODE_ID_ENV = "CDATA_NODE_ID";
	/**
	 * When set and non-empty, this environment variable is reported verbatim instead of the
	 * derived "JRE n" string.
	 */
	private static final String ASSEMBLY_INFO_ENV = "CDATA_ASSEMBLY_INFO";

	/**
	 * Auto send waits until requests plus errors since the last drain reach 10; rows and bytes do
	 * not count toward it.
	 */
	private static final int activeThreshold = 10; // active send min requests
	/**
	 * 5 * 60 * 1000 = 300000 ms, compared with the time elapsed since lastSendTime.
	 */
	private static final int sendIntervalMillis = 5 * 60 * 1000; // auto send after 5mins

	/**
	 * Global switch checked first by every recording and sending entry point; when false, they all
	 * return without doing anything.
	 */
	private boolean enabled = true;
	private ILogger logger;
	private UsageData usage;
	/**
	 * Running totals since the last snapshot; collectUsage reads and zeroes each one with
	 * getAndSet, so increments made during a send land in the next one.
	 */
	private AtomicLong requestCount = new AtomicLong(0);
	private AtomicLong errorCount = new AtomicLong(0);
	private AtomicLong rowCount = new AtomicLong(0);
	private AtomicLong byteCount = new AtomicLong(0);
	/**
	 * -1 means no send has started yet, which isRecentlySent treats as not recent. It is set
	 * before the snapshot, so a send attempt with no data still opens a new window.
	 */
	private long lastSendTime = -1;

	/**
	 * Fills the process-wide part of the record once. Per-connection fields stay null until
	 * setConfig or recordConnection set them, and the counters start at zero.
	 */
	public UsageReporter(String nodeId, String product, boolean traceFlag,
	                     int poolSize, String appName, String edition) {
		// env config
		this.usage = new UsageData();
		this.usage.nodeId = resolveNodeId(nodeId);
		this.usage.product = product;
		this.usage.appName = appName;
		this.usage.traceFlag = traceFlag ? "TRUE" : "FALSE";
		// Stored as text because the payload carries every field as a string.
		this.usage.connectionPoolSize = poolSize+"";
		this.usage.processorCount = countProcessors();
		this.usage.assemblyInfo = resolveAssemblyInfo();
		this.usage.edition = edition;
		this.usage.packageName = detectPackageName();
	}

	public void recordConnection(ConnectionContext conn) {
		// Only multi-schema connections report a schema name. They do so only when the metadata
		// row named by the schema property has a non-empty fifth column (index 4).
		if (conn.isOptionSet(DbOptions.AllowMultipleSchemas)) {
			String schemaProp = conn.getOption(DbOptions.SchemaProperty);
			if (StringUtil2.isNullOrEmpty(schemaProp)) {
				// Fallback property name used when the connection leaves the schema property unset
				// or empty.
				schemaProp = "Schema";
			}
			DataRows reportrs = MetadataCatalog.open("jdbc");
			boolean isCloudProvider = false;
			// Scans to the first row whose first column matches case-insensitively; a null result
			// or no match leaves the flag false.
			while (reportrs != null && reportrs.next()) {
				String providerName = reportrs.getString(0);
				if (StringUtil2.equalsIgnoreCase(schemaProp, providerName)) {
					isCloudProvider = !StringUtil2.isNullOrEmpty(reportrs.getString(4));
					break;
				}
			}
			if (isCloudProvider) {
				// schema name
				setConfig(FIELD_SCHEMA_NAME, conn.getSchemaName());
			}
		}

		if (!StringUtil2.isNullOrEmpty(conn.getConnectionProperty("authscheme"))) {
			// auth scheme
			setConfig(FIELD_AUTH_SCHEME, conn.getConnectionProperty("authscheme"));
		}

		// The profile is stored prefixed, so a profile named "dev" becomes "PROFILE=dev", and
		// setConfig's duplicate check compares whole prefixed entries.
		if (conn.getProfile() != null) {
			// connection profile
			setConfig(FIELD_PROFILE, "PROFILE=" + conn.getProfile().getName());
		}

		// Truncated to at most 10 characters: "abcdefghijkl" is sent as "abcdefghij", while a
		// 4-character id is sent whole.
		String perfAccountId = conn.getConnectionProperty("_embedded_clientid");
		if(!StringUtil2.isNullOrEmpty(perfAccountId)) {
			// first 10 characters of perfAccountId
			setConfig(FIELD_CLIENT_ID, perfAccountId.substring(0,
					Math.min(perfAccountId.length(), 10)));
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLogger(ILogger logger) {
		this.logger = logger;
	}

	/**
	 * Passes null to isEnabledFor, so only the global switch applies here, not a connection's
	 * opt-out. The value is cast to the type each field needs; a wrong type throws
	 * ClassCastException, which the catch below logs at level 5 without changing the record.
	 */
	public void setConfig(int fieldId, Object value) {
		if (!isEnabledFor(null)) {
			return;
		}
		try {
			switch (fieldId) {
				case FIELD_OEM_KEY:
					synchronized (configLock) {
						// OEM key
						usage.oemKey = (String) value;
					}
					break;
				case FIELD_PROFILE:
					// Connection profile
					synchronized (configLock) {
						// Profiles form a comma-separated list with no repeats. With "PROFILE=a"
						// stored, adding "PROFILE=b" gives "PROFILE=a,PROFILE=b", and adding
						// "PROFILE=a" again changes nothing.
						if (StringUtil2.isNullOrEmpty(usage.profiles)) {
							// init
							usage.profiles = (String) value;
						} else {
							// append
							if (!isConfigListed((String) value)) {
								usage.profiles = usage.profiles + "," + (String) value;
							}
						}
					}
					break;
				case FIELD_CLOUD_NODE_ID:
					// Cloud Node ID
					if ((Boolean) value) {
						String accountId = fetchAccountId();
						if (accountId != null) {
							synchronized (configLock) {
								usage.nodeId = accountId;
							}
						}
					}
					break;
				case FIELD_AUTH_SCHEME:
					// Authentication Scheme
					synchronized (configLock) {
						usage.authScheme = (String) value;
					}
					break;
				case FIELD_SCHEMA_NAME:
					// Schema name
					synchronized (configLock) {
						usage.schemaName = (String) value;
					}
					break;
				case FIELD_CLIENT_ID:
					// perfAccountId
					synchronized (configLock) {
						usage.clientId = (String) value;
					}
					break;
				case FIELD_PACKAGE_NAME:
					// package-name
					synchronized (configLock) {
						usage.packageName = (String) value;
					}
					break;
				default:
					if (logger != null) {
						logger.log(5, LogCategories.GENERAL,
								"Warning: Perform CF fail, Unknown config field ["+fieldId+"]");
					}
			}
		} catch (Exception ex) {
			if (logger != null) {
				logger.log(5, LogCategories.GENERAL,
						"Warning: Perform CF fail, "+StringUtil2.getErrorMessage(ex));
			}
		}
	}

	/**
	 * Skips everything when reporting is off globally or for this connection. After adding, it
	 * always tries an auto send, even for an unknown type, so counting itself drives reporting
	 * without a separate timer.
	 */
	public void addCount(IDataConnection conn, int type, int num) {
		if (!isEnabledFor(conn)) {
			return;
		}
		try {
			// add
			switch (type) {
				case COUNTER_REQUESTS:
					// addAndGet accepts any int, including negative values that lower the total.
					requestCount.addAndGet(num);
					break;
				case COUNTER_ERRORS:
					errorCount.addAndGet(num);
					break;
				case COUNTER_ROWS:
					rowCount.addAndGet(num);
					break;
				case COUNTER_BYTES:
					byteCount.addAndGet(num);
					break;
				default:
					if (logger != null) {
						logger.log(5, LogCategories.GENERAL,
								"Warning: Perform TK fail, Unknown type ["+type+"]");
					}
			}

			// auto send
			sendUsage(conn, SEND_AUTO);

		} catch (Exception ex) {
			if (logger != null) {
				logger.log(5, LogCategories.GENERAL,
						"Warning: Perform TK fail, "+StringUtil2.getErrorMessage(ex));
			}
		}
	}

	/**
	 * Chooses how the snapshot goes out. Every mode that reaches collectUsage drains the counters,
	 * and nothing is sent when requests plus errors in the snapshot is zero. Failures in any mode
	 * are logged at level 5 and not rethrown.
	 */
	public void sendUsage(IDataConnection conn, int mode) {
		if (!isEnabledFor(conn)) {
			return;
		}

		try {
			switch (mode) {
				case SEND_SYNC: // synchronous send
					// Sync and async modes skip the interval check and the lock, but still restart
					// the window for later throttled and auto sends.
					lastSendTime = System.currentTimeMillis();
					UsageData syncCountData = collectUsage(conn);
					if (hasPendingData(syncCountData)) {
						CheckRequest request = new CheckRequest(conn, syncCountData);
						request.setLogger(logger);
						request.sendCheck();
					}
					break;
				case SEND_ASYNC: // async send
					lastSendTime = System.currentTimeMillis();
					UsageData asyncCountData = collectUsage(conn);
					if (hasPendingData(asyncCountData)) {
						CheckRequest request = new CheckRequest(conn, asyncCountData);
						request.setLogger(logger);
						request.sendAsync();
					}
					break;
				case SEND_THROTTLED: // throttled async send
					// The unlocked check comes first so the common case avoids sendLock. It is
					// repeated inside the lock because another thread may have sent while this one
					// waited.
					if (isRecentlySent()) {
						return;
					}
					synchronized (sendLock) {
						if (isRecentlySent()) {
							return;
						}
						lastSendTime = System.currentTimeMillis();
						UsageData threadCountData = collectUsage(conn);
						if (hasPendingData(threadCountData)) {
							CheckRequest request = new CheckRequest(conn, threadCountData);
							request.setLogger(logger);
							request.sendAsync();
						}
					}
					break;
				case SEND_AUTO: // Auto send
					// Example: with lastSendTime six minutes back and 9 requests counted, the
					// tenth addCount passes both checks and sends. With lastSendTime three minutes
					// back, nothing goes out regardless of the count.
					if (isBelowThreshold() || isRecentlySent()) {
						return;
					}
					synchronized (sendLock) {
						if (isBelowThreshold() || isRecentlySent()) {
							return;
						}
						lastSendTime = System.currentTimeMillis();
						UsageData autoCountData = collectUsage(conn);
						if (hasPendingData(autoCountData)) {
							CheckRequest request = new CheckRequest(conn, autoCountData);
							request.setLogger(logger);
							request.sendAsync();
						}
					}
					break;
				default:
					if (logger != null) {
						logger.log(5, LogCategories.GENERAL,
								"Warning: Perform SD fail, Unknown send mode ["+mode+"]");
					}
			}
		} catch (Exception ex) {
			if (logger != null) {
				logger.log(5, LogCategories.GENERAL,
						"Warning: Perform SD fail, "+StringUtil2.getErrorMessage(ex));
			}
		}
	}

	/**
	 * Disabled if the global flag is off, or if a ConnectionContext's settings set
	 * usageReportDisabled to true. A null setting, or any other connection type, counts as
	 * enabled.
	 */
	private boolean isEnabledFor(IDataConnection conn) {
		if (!enabled) {
			return false;
		}

		if (conn instanceof ConnectionContext) {
			Boolean standBoolean = ((ConnectionContext) conn).getSettings().usageReportDisabled;
			if (standBoolean != null && standBoolean) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts requests and errors only. The usage null check always passes, since the constructor
	 * sets usage.
	 */
	private boolean isBelowThreshold() {
		if (usage != null &&
				requestCount.get() + errorCount.get() < activeThreshold) {
			return true;
		}
		return false;
	}

	private boolean isRecentlySent() {
		if (lastSendTime > -1 &&
				System.currentTimeMillis() - lastSendTime < sendIntervalMillis) {
			return true;
		}
		return false;
	}

	private boolean hasPendingData(UsageData data) {
		if (data == null) {
			return false;
		}
		// A snapshot with no requests and no errors is not sent, and the row and byte counts
		// drained into it are dropped with it.
		if (data.requestCount + data.errorCount == 0) {
			// 0 values
			return false;
		}
		return true;
	}

	/**
	 * Wraps both sides in commas so only whole entries match, so "PROFILE=a" is not found inside
	 * "PROFILE=ab". Both sides go through StringUtil2.normalize before comparing.
	 */
	private boolean isConfigListed(String config) {
		if (StringUtil2.isNullOrEmpty(usage.profiles)) {
			return false;
		}
		return ("," + StringUtil2.normalize(usage.profiles) + ",").indexOf(
				"," + StringUtil2.normalize(config) + ",") > -1;
	}

	/**
	 * Copies the shared record, so the send works on a snapshot that later setConfig calls cannot
	 * change, then moves the counters into it. The time bucket is Clock's tick count divided by
	 * ten million in integer division, sent as text.
	 */
	private UsageData collectUsage(IDataConnection conn) {
		UsageData data = this.usage.copy();

		// counters
		data.requestCount = requestCount.getAndSet(0);
		data.errorCount = errorCount.getAndSet(0);
		data.rowCount = rowCount.getAndSet(0);
		data.byteCount = byteCount.getAndSet(0);

		// conn info
		String downCode = "";
		// A configured OEM key wins; otherwise the connection's OEMKey property is used. An empty
		// result becomes null, so encodeList omits that field.
		String downPrice = StringUtil2.isNullOrEmpty(data.oemKey) ? null : data.oemKey;
		if (conn != null) {
			// Each property read has its own try, so a failure reading rtk still lets the OEM key
			// be read. With no connection, rtk is sent as an empty string.
			try { downCode = conn.getConnectionProperty("rtk"); }
			catch (Exception ex) {  }
			try {
				if (StringUtil2.isNullOrEmpty(data.oemKey)) {
					downPrice = conn.getConnectionProperty("OEMKey");
				}
				if (StringUtil2.isNullOrEmpty(downPrice)) {
					downPrice = null;
				}
			}
			catch (Exception ex) {  }
		}
		// time bucket
		data.timeBucket = Clock.getInstance().getTicks()/10000000+""; // 10^7
		// extra
		data.rtk = downCode;
		data.oemKey = downPrice;

		return data;
	}

	/**
	 * Returns -1 if the runtime query throws.
	 */
	private int countProcessors() {
		int processorCount = -1;
		try {
			processorCount = Runtime.getRuntime().availableProcessors();
		} catch (Throwable ex) {
		}
		return processorCount;
	}

	/**
	 * Any failure reading the environment keeps the passed id.
	 */
	private String resolveNodeId(String defNodeId) {
		String nodeId = defNodeId;
		try {
			String nodeIdEnv = System.getenv(NODE_ID_ENV);
			if (!StringUtil2.isNullOrEmpty(nodeIdEnv)) {
				nodeId = nodeIdEnv;
			}
		}
		catch (Throwable ex) { }
		return nodeId;
	}

	/**
	 * Fetches the identity document from the instance metadata endpoint, whose base the
	 * METADATA_URL_SETTING system property can replace. It parses the document into a
	 * lowercase-keyed map and returns accountId with double quotes removed. It returns null on a
	 * transport or parse error, on a missing or empty value, or on an exception, which is also
	 * passed to ErrorLogger.
	 */
	private String fetchAccountId() {
		try {
			// access metadata, collect bytes
			ByteCollector byteCollector = new ByteCollector();
			WebClient httpClient = new WebClient();
			httpClient.setListener(byteCollector);
			// The security API is set to 1 unless the client's UseManagedSecurityAPI config parses
			// as true, with false as the fallback.
			if (!StringUtil2.parseBoolean(httpClient.config("UseManagedSecurityAPI"), false)) {
				httpClient.setSecurityApi(1);
			}
			httpClient.config("DetectThreadInterrupt=true");
			httpClient.get(System.getProperty(METADATA_URL_SETTING, instanceMetadataUrl) + "/latest/dynamic/instance-identity/document");
			// ByteCollector records transport errors instead of throwing, so the result is checked
			// here.
			if (byteCollector.error != null) {
				return null;
			}

			// parse the document
			String content = StringUtil2.bytesToString(byteCollector.data);
			StringMapCollector headersCollector = new StringMapCollector();
			DocumentParser httpClient2 = new DocumentParser();
			httpClient2.setListener(headersCollector);
			httpClient2.setInput(content);
			httpClient2.parse();
			if (headersCollector.error != null) {
				return null;
			}

			// get accountId
			String accountIdV = headersCollector.headers.get("accountId".toLowerCase());
			// StringMapCollector lowercases every key, which is why the lookup key is lowercased.
			if (StringUtil2.isNullOrEmpty(accountIdV)) {
				return null;
			} else {
				return StringUtil2.replace(accountIdV, "\"", "");
			}
		} catch (Exception ignored) { ErrorLogger.log(ignored);
		}
		return null;
	}

	/**
	 * Returns the environment override if present, otherwise "JRE " plus the Java major version,
	 * or "unknown" if parsing throws.
	 */
	private String resolveAssemblyInfo() {
		String assemblyInfo = "unknown";
		try {
			assemblyInfo = System.getenv(ASSEMBLY_INFO_ENV);
			if (!StringUtil2.isNullOrEmpty(assemblyInfo)) {
				return assemblyInfo;
			}

			String javaVersion = StringUtil2.getSystemProperty("java.version", "");
			// Old-style versions keep the digit after "1.", so "1.8.0_292" gives "8". Newer ones
			// keep the text before the first dot, so "17.0.2" gives "17", and "21" with no dot
			// stays "21".
			if (javaVersion.startsWith("1.")) {
				javaVersion = javaVersion.substring(2, 3);
			} else if (javaVersion.indexOf(".") > -1) {
				javaVersion = javaVersion.substring(0, javaVersion.indexOf("."));
			}
			assemblyInfo = "JRE " + Integer.parseInt(javaVersion);
		}
		catch (Exception ex) {
			assemblyInfo = "unknown";
		}
		return assemblyInfo;
	}

	/**
	 * Returns the first three dot-separated parts of the first stack frame whose class starts with
	 * "com.", or "" if no frame does. Examples: "com.example.app.Main" gives "com.example.app",
	 * and "com.example.Main" has only two dots, so it is returned whole.
	 */
	private String detectPackageName() {
		String refAsmName = "";
		for (StackTraceElement traceElement : Thread.currentThread().getStackTrace()) {
			if (traceElement.getClassName().startsWith("com.")) {
				// first three package parts of the first com.* caller
				String classFullName = traceElement.getClassName();
				int offset = -1;
				int targetDepth = 3;
				// offset walks from dot to dot, stopping at the third dot or when no further dot
				// exists.
				for (int currentDepth = 1; currentDepth <= targetDepth; currentDepth++) {
					offset = classFullName.indexOf(".", offset + 1);
					if (offset == -1 || currentDepth == targetDepth) {
						// end
						return classFullName.substring(0,
								offset == -1 ? classFullName.length() : offset);
					}
				}
				return refAsmName;
			}
		}
		return refAsmName;
	}

	/**
	 * Mutable record of every reported field. String fields may be null, and encodeList leaves
	 * null ones out of the payload.
	 */
	class UsageData {
		public String timeBucket;

		public String nodeId;

		public String product;

		public String rtk;
		public String oemKey;

		public String appName;

		public String traceFlag;

		public String connectionPoolSize;
		public String assemblyInfo;
		public String edition;
		public String packageName;
		public String authScheme;
		public String schemaName;
		public String clientId;
		public String profiles;

		public int processorCount;

		public long requestCount;
		public long errorCount;
		public long rowCount;
		public long byteCount;


		public UsageData() {
		}

		/**
		 * Field-by-field copy; strings are immutable, so the copy shares no mutable state with the
		 * original.
		 */
		public UsageData copy() {
			UsageData data2 = new UsageData();

			data2.timeBucket = this.timeBucket;

			data2.nodeId = this.nodeId;

			data2.product = this.product;

			data2.rtk = this.rtk;
			data2.oemKey = this.oemKey;

			data2.appName = this.appName;

			data2.traceFlag = this.traceFlag;

			data2.connectionPoolSize = this.connectionPoolSize;

			data2.assemblyInfo = this.assemblyInfo;
			data2.edition = this.edition;

			data2.packageName = this.packageName;
			data2.authScheme = this.authScheme;

			data2.schemaName = this.schemaName;
			data2.clientId = this.clientId;
			data2.profiles = this.profiles;

			data2.processorCount = this.processorCount;

			data2.requestCount = this.requestCount;
			data2.errorCount = this.errorCount;
			data2.rowCount = this.rowCount;
			data2.byteCount = this.byteCount;

			return data2;
		}

		/**
		 * Delegates to copy, so CloneNotSupportedException is never thrown despite the
		 * declaration.
		 */
		@Override
		public Object clone() throws CloneNotSupportedException {
			return copy();
		}
	}

	/**
	 * Network settings for one check request, filled by readProxySettings; ports are parsed from
	 * connection properties with a default of -1.
	 */
	class ProxySettings {
		public String url;
		public int detectionMode;
		public int timeoutSeconds;
		public String proxyAutoDetect;
		public String proxyServer;
		public int proxyPort;
		public String proxyAuthScheme;
		public String proxyUser;
		public String proxyPassword;
		public String proxySslType;
		public String proxyExceptions;
		public String firewallServer;
		public int firewallPort;
		public String firewallUser;
		public String firewallPassword;
		public String firewallType;
		public String sslEnabledProtocols;
	}

	/**
	 * Sends one snapshot. Settings are read from the connection when the request is built, and the
	 * payload is built only when the request is sent.
	 */
	class CheckRequest {

		private UsageData data;
		private ProxySettings settings;
		private ILogger logger;

		public CheckRequest(IDataConnection conn, UsageData data) {
			this.data = data;
			this.settings = readProxySettings(conn);
		}

		public void setLogger(ILogger logger) {
			this.logger = logger;
		}

		/**
		 * Configures a WebClient from the settings, then sends GET url + "/check?sid=" + payload.
		 * The proxy is overridden only when auto-detect is not "true" and a server is given;
		 * otherwise the client keeps its own proxy behaviour. Every exception goes to ErrorLogger
		 * and, if a logger is set, is logged at level 5; nothing propagates.
		 */
		public void sendCheck() {
			try {
				// send
				WebClient httpClient = new WebClient();

				// http request timeout
				httpClient.setTimeout(settings.timeoutSeconds);

				httpClient.setDetectionMode(settings.detectionMode);

				httpClient.config("DetectThreadInterrupt=true");

				// configure proxy
				if (StringUtil2.equalsIgnoreCase(settings.proxyAutoDetect, "true") ||
						StringUtil2.isNullOrEmpty(settings.proxyServer)) {
					// if users set auto-detect, nothing gets overridden
				} else {
					// override with user configured proxy
					httpClient.setProxy(settings.proxyServer, settings.proxyPort);
					// auth scheme according to ProxyAuthScheme
					if (!StringUtil2.isNullOrEmpty(settings.proxyAuthScheme)) {
						// Matching is case-insensitive, and an unrecognised scheme name leaves the
						// client's default scheme in place.
						if (StringUtil2.equalsIgnoreCase(settings.proxyAuthScheme, "basic")) {
							httpClient.setProxyAuthScheme(0);
						}
						else if (StringUtil2.equalsIgnoreCase(settings.proxyAuthScheme, "digest")) {
							httpClient.setProxyAuthScheme(1);
						}
						else if (StringUtil2.equalsIgnoreCase(settings.proxyAuthScheme, "none")) {
							httpClient.setProxyAuthScheme(3);
						}
						else if (StringUtil2.equalsIgnoreCase(settings.proxyAuthScheme, "ntlm")) {
							httpClient.setProxyAuthScheme(4);
						}
						else if (StringUtil2.equalsIgnoreCase(settings.proxyAuthScheme, "negotiate")) {
							httpClient.setProxyAuthScheme(5);
						}
					}
					if (!StringUtil2.isNullOrEmpty(settings.proxyUser)) {
						httpClient.setProxyUser(settings.proxyUser);
					}
					if (!StringUtil2.isNullOrEmpty(settings.proxyPassword)) {
						httpClient.setProxyPassword(settings.proxyPassword);
					}
					if (!StringUtil2.isNullOrEmpty(settings.proxySslType)) {
						// Same approach for the SSL type: auto, always, never and tunnel map to 0
						// to 3, and anything else leaves it unchanged.
						if (StringUtil2.equalsIgnoreCase(settings.proxySslType, "auto")) {
							httpClient.setProxySslType(0);
						}
						else if (StringUtil2.equalsIgnoreCase(settings.proxySslType, "always")) {
							httpClient.setProxySslType(1);
						}
						else if (StringUtil2.equalsIgnoreCase(settings.proxySslType, "never")) {
							httpClient.setProxySslType(2);
						}
						else if (StringUtil2.equalsIgnoreCase(settings.proxySslType, "tunnel")) {
							httpClient.setProxySslType(3);
						}
					}
					if (!StringUtil2.isNullOrEmpty(settings.proxyExceptions)) {
						httpClient.config("ProxyExceptionsList="+settings.proxyExceptions);
					}
				}

				// configure firewall
				if (!StringUtil2.isNullOrEmpty(settings.firewallServer)) {
					// Previous firewall settings are cleared before host, port and credentials are
					// applied; an unrecognised or null type leaves the type unset.
					httpClient.clearFirewall();
					httpClient.setFirewallHost(settings.firewallServer);
					httpClient.setFirewallPort(settings.firewallPort);
					if (!StringUtil2.isNullOrEmpty(settings.firewallUser)) {
						httpClient.setFirewallUser(settings.firewallUser);
					}
					if (!StringUtil2.isNullOrEmpty(settings.firewallPassword)) {
						httpClient.setFirewallPassword(settings.firewallPassword);
					}
					if (StringUtil2.equalsIgnoreCase(settings.firewallType, "none")) {
						httpClient.setFirewallType(0);
					}
					else if (StringUtil2.equalsIgnoreCase(settings.firewallType, "tunnel")) {
						httpClient.setFirewallType(1);
					}
					else if (StringUtil2.equalsIgnoreCase(settings.firewallType, "socks4")) {
						httpClient.setFirewallType(2);
					}
					else if (StringUtil2.equalsIgnoreCase(settings.firewallType, "socks5")) {
						httpClient.setFirewallType(3);
					}
				}

				// config SSLEnabledProtocols
				if (!StringUtil2.isNullOrEmpty(settings.sslEnabledProtocols)) {
					// A connection value is passed through as is; otherwise a fixed default is
					// configured.
					httpClient.config("SSLEnabledProtocols="+settings.sslEnabledProtocols);
				} else {
					httpClient.config("SSLEnabledProtocols=16320");
				}

				// send get
				httpClient.get(settings.url+"/check"+"?sid="+buildPayload());

			} catch (Exception ignored) { ErrorLogger.log(ignored);
				if (logger != null) {
					logger.log(5, LogCategories.GENERAL,
							"Warning: Perform SD fail, "+StringUtil2.getErrorMessage(ignored));
				}
			}
		}

		/**
		 * Runs sendCheck on a new minimum-priority thread and returns at once; failure to start
		 * the thread is logged at level 5.
		 */
		public void sendAsync() {
			try {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						sendCheck();
					}
				});
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
			} catch (Exception ignored) {
				if (logger != null) {
					logger.log(5, LogCategories.GENERAL,
							"Warning: Perform SA fail, "+StringUtil2.getErrorMessage(ignored));
				}
			}
		}

		/**
		 * Each property is read in its own try, so one failing read leaves the rest intact. With
		 * no connection, only url, timeout 30 and detection mode 1 are set.
		 */
		private ProxySettings readProxySettings(IDataConnection conn) {
			ProxySettings settings = new ProxySettings();

			// default value
			settings.url = System.getProperty(CHECK_URL_SETTING, versionCheckUrl);
			settings.timeoutSeconds = 30;
			settings.detectionMode = 1;

			if (conn == null) {
				// default config
				return settings;
			}

			// change to be configured values
			try { settings.proxyAutoDetect = conn.getConnectionProperty("ProxyAutoDetect"); }
			catch (Exception ex1) {  }
			try { settings.proxyServer = conn.getConnectionProperty("ProxyServer"); }
			catch (Exception ex1) {  }
			try { settings.proxyPort = StringUtil2.parseInt(
					conn.getConnectionProperty("ProxyPort"), -1); }
			catch (Exception ex1) {  }
			try { settings.proxyAuthScheme = conn.getConnectionProperty("ProxyAuthScheme"); }
			catch (Exception ex1) {  }
			try { settings.proxyUser = conn.getConnectionProperty("ProxyUser"); }
			catch (Exception ex1) {  }
			try { settings.proxyPassword = conn.getConnectionProperty("ProxyPassword");; }
			catch (Exception ex1) {  }
			try { settings.proxySslType = conn.getConnectionProperty("ProxySSLType"); }
			catch (Exception ex1) {  }
			try { settings.proxyExceptions = conn.getConnectionProperty("ProxyExceptions"); }
			catch (Exception ex1) {  }

			try { settings.firewallServer = conn.getConnectionProperty("FirewallServer"); }
			catch (Exception ex1) {  }
			try { settings.firewallPort = StringUtil2.parseInt(
					conn.getConnectionProperty("FirewallPort"), -1); }
			catch (Exception ex1) {  }
			try { settings.firewallUser = conn.getConnectionProperty("FirewallUser"); }
			catch (Exception ex1) {  }
			try { settings.firewallPassword = conn.getConnectionProperty("FirewallPassword"); }
			catch (Exception ex1) {  }
			try { settings.firewallType = conn.getConnectionProperty("FirewallType"); }
			catch (Exception ex1) {  }

			try { settings.sslEnabledProtocols = conn.getConnectionProperty("SSLEnabledProtocols"); }
			catch (Exception ex1) {  }

			return settings;
		}

		/**
		 * Collects 20 fields in a fixed order, where the position becomes each field's index. It
		 * then encodes, encrypts, prefixes payloadVersion and turns the bytes into text. Any
		 * failing step leaves the result "", so the query then carries an empty sid.
		 */
		private String buildPayload() {
			// create strings array
			ArrayList<String> strArray = new ArrayList<String>();
			strArray.add(data.timeBucket);

			strArray.add(data.nodeId);

			strArray.add(data.product);

			strArray.add(data.rtk);
			strArray.add(data.oemKey);

			strArray.add(data.appName);

			strArray.add(data.traceFlag);

			strArray.add(data.connectionPoolSize);
			strArray.add(data.assemblyInfo);
			strArray.add(data.edition);
			strArray.add(data.packageName);
			strArray.add(data.authScheme);
			strArray.add(data.schemaName);
			strArray.add(data.clientId);
			strArray.add(data.profiles);

			strArray.add(data.processorCount+"");

			strArray.add(data.requestCount+"");
			strArray.add(data.errorCount+"");
			strArray.add(data.rowCount+"");
			strArray.add(data.byteCount+"");

			// create byte array from strings
			byte[] buffer = null;
			try {
				buffer = encodeList(strArray); // strings to bytes
			} catch (Exception ex2) {
			}

			// cipher payload
			byte[] payload = null;
			if (buffer != null) {
				try {
					payload = new TeaCipher(cipherKey).encrypt(buffer); // tea cipher
				} catch (Exception ignored) {
				}
			}

			byte[] finalPayload = null;
			if (payload != null) {
				try {
					// add header
					finalPayload = new byte[payload.length + 1];
					finalPayload[0] = payloadVersion;
					System.arraycopy(payload, 0, finalPayload, 1, payload.length);
				} catch (Exception ignored) {
				}
			}

			String result = "";
			if (finalPayload != null) {
				try {
					result = StringUtil2.encodeBytes(finalPayload);
				} catch (Exception ignored) {
				}
			}
			return result;
		}


		/**
		 * Writes each non-null string as [index byte][length][UTF-8 bytes]. Null entries are
		 * skipped, but later entries keep their indexes, so a reader can tell which fields are
		 * present; the byte cast holds the 20 indexes buildPayload produces.
		 */
		public byte[] encodeList(List<String> strArray) throws Exception {
			ByteBuffer2 bais = new ByteBuffer2();
			int len = strArray.size();
			for (int i = 0; i < len; i++) {
				// one string element consists of [index][length][content]

				// obtain a single string value
				String val = strArray.get(i);
				if (val == null) {
					continue;
				}
				// byte content
				byte[] contentBytes = StringUtil2.getBytes(val, "utf-8");

				// string element
				bais.writeByte((byte) i); // index

				bais.write(encodeLength(contentBytes.length)); // content length

				bais.write(contentBytes); // content
			}
			return bais.toByteArray();
		}

		/**
		 * Variable-width length: below 251 it is one byte; below 65535 it is 0xFC and two bytes
		 * low-first; below 16777215 it is 0xFD and three bytes; otherwise 0xFE and eight bytes.
		 * Example: 300 becomes FC 2C 01, and 65535 itself takes the 0xFD form.
		 */
		public byte[] encodeLength(long length) {
			byte[] bytesArray = null;
			if (length < 251) {
				// single byte length
				bytesArray = new byte[1];
				bytesArray[0] = (byte) (length & 0xFF);
			} else if (length < 65535) {
				// TYPE_ushort: follow with two byte length as lsb/msb
				bytesArray = new byte[3];
				bytesArray[0] = (byte) 0xFC;
				bytesArray[1] = (byte) (length & 0xFF);
				bytesArray[2] = (byte) ((length >>> 8) & 0xFF);
			} else if (length < 16777215) {
				// TYPE_uint24: follow with three byte length as lsb/msb
				bytesArray = new byte[4];
				bytesArray[0] = (byte) 0xFD;
				bytesArray[1] = (byte) (length & 0xFF);
				bytesArray[2] = (byte) ((length >>> 8) & 0xFF);
				bytesArray[3] = (byte) ((length >>> 16) & 0xFF);
			} else {
				// TYPE_ulong: follow with eight byte length as lsb/msb
				bytesArray = new byte[9];
				bytesArray[0] = (byte) 0xFE;
				bytesArray[1] = (byte) (length & 0xFF);
				bytesArray[2] = (byte) ((length >>> 8) & 0xFF);
				bytesArray[3] = (byte) ((length >>> 16) & 0xFF);
				bytesArray[4] = (byte) ((length >>> 24) & 0xFF);
				bytesArray[5] = (byte) ((length >>> 32) & 0xFF);
				bytesArray[6] = (byte) ((length >>> 40) & 0xFF);
				bytesArray[7] = (byte) ((length >>> 48) & 0xFF);
				bytesArray[8] = (byte) ((length >>> 56) & 0xFF);
			}

			return bytesArray;
		}

	}

	/**
	 * Block cipher over pairs of 32-bit words with a 128-bit key; encrypt is its entry point here.
	 */
	class TeaCipher {
		private int[] keyWords;

		/**
		 * Takes up to 16 UTF-8 bytes of the key, zero-pads the rest, and packs each group of four
		 * bytes low byte first into one key word, so bytes 01 02 03 04 give 0x04030201.
		 */
		public TeaCipher(String nineChars) {
			byte[] paddedArr = new byte[16];
			try {
				byte[] asciiArr = StringUtil2.getBytes(nineChars, "utf-8");
				System.arraycopy(asciiArr, 0, paddedArr, 0,
						asciiArr.length < 16 ? asciiArr.length : 16);
			} catch (Exception ex) {
			}

			keyWords = new int[4]; // 4x 32-bit integers
			int i = 0;
			for (int k = 0; k < 4; k++) {
				keyWords[k] = ((paddedArr[i++] & 0xFF) << 0) |
						((paddedArr[i++] & 0xFF) << 8) |
						((paddedArr[i++] & 0xFF) << 16) |
						((paddedArr[i++] & 0xFF) << 24);
			}
		}

		/**
		 * Output is one unencrypted word holding the plaintext length, then the plaintext
		 * zero-padded to whole 8-byte blocks and enciphered. Example: 10 bytes gives 2 blocks, 5
		 * words and 20 output bytes, the first four being 00 00 00 0A. Null or empty input gives
		 * an empty array.
		 */
		public byte[] encrypt(byte[] plainBytes) throws Exception {
			if (plainBytes == null || plainBytes.length < 1) {
				return new byte[0];
			}

			// Ceiling division: 16 bytes gives 2 blocks, and 17 gives 3.
			int nblocks = plainBytes.length / 8 + (plainBytes.length % 8 == 0 ? 0 : 1);
			int[] v = new int[2 * nblocks + 1];
			v[0] = plainBytes.length; // Encode the length
			byte[] returnBytes = new byte[4 * (2 * nblocks + 1)];

			// pack bytes into the int buffer
			packBytes(plainBytes, 0, v, 1);

			// encipher each blocks
			encipherBlocks(v, 1, keyWords);

			// encoding buffer unpacked to bytes
			unpackBytes(v, 0, returnBytes, 0);

			return returnBytes;
		}

		/* encipherBlocks()
		Enciphers pairs of 32-bit integers in place.

		v - data
		offset - The offset from which to start reading and writing
		k - The key.
		*/
		private void encipherBlocks(int[] v,
		                            int offset,
		                            int[] k) {
			int y;
			int z;
			int sum;
			int i, n;
			int delta = 0x9e3779b9;

			n = v.length;
			// Starts at offset 1, so the length word stays plain. encrypt always passes an array
			// of odd length, so i + 1 stays in range.
			for (i = offset; i < n; i += 2) {
				// Do one block at a time
				y = v[i];
				z = v[i + 1];

				// Cycle

				sum = 0;
				// 32 rounds per block: sum grows by delta each round, and each half is mixed from
				// the other half, the round sum and two key words.
				for (int j = 32; j-- > 0; ) {
					// Do 32 cycles
					sum += delta;
					y += (((z << 4) + k[0]) ^ z) + (sum ^ (z >>> 5)) + k[1];
					z += (((y << 4) + k[2]) ^ y) + (sum ^ (y >>> 5)) + k[3];
				}
				v[i] = y;
				v[i + 1] = z;
			}
		}

		/* packBytes()
		   unpackBytes()
		convenience methods for converting between Java byte arrays and Java int
		arrays. Four java bytes are represented by one java int, high byte first.
		 */
		private void packBytes(byte[] b, int boffset, int[] v, int voffset) {
			int shift = 24;
			int j = voffset;
			// Each word is zeroed before bytes are ORed in, since ORs accumulate. The j < v.length
			// check stops a write past the last word when the input fills it exactly, as 16 bytes
			// fill 4 words after the offset.
			v[j] = 0;
			for (int i = boffset; i < b.length; i++) {
				v[j] = (v[j] | (((int) b[i] & 0xFF) << shift));
				if (shift == 0) {
					shift = 24;
					j++;
					if (j < v.length) {
						v[j] = 0;
					}
				} else {
					shift -= 8;
				}
			}
		}

		private void unpackBytes(int[] v, int voffset, byte[] b, int boffset) {
			int shift = 0;
			int j = voffset;
			for (int i = boffset; i < b.length; i++) {
				// Reads bytes high-first from each word, mirroring packBytes; b must hold no more
				// than four bytes per word from voffset on.
				b[i] = (byte) (v[j] >> (24 - (8 * shift)) & 0xff);
				if (++shift == 4) {
					shift = 0;
					j++;
				}
			}
		}

	}

	/**
	 * Gathers the body of an HTTP transfer. data is set only by onTransferEnd, which needs
	 * onTransferStart to have run first. The first error, from a write or from onError, is kept
	 * and later ones are dropped; the remaining callbacks do nothing.
	 */
	class ByteCollector implements TransferListener {
		public byte[] data;
		public Exception error;
		private ByteArrayOutputStream stream;

		@Override
		public void onTransferStart(int queryCount) {
			this.stream = new ByteArrayOutputStream();
		}

		@Override
		public void onTransferData(int queryCount, long rowHandle, int columnIndex, byte[] content) {
			if (this.stream != null) {
				try {
					this.stream.write(content);
				} catch (IOException ex) {
					if (this.error == null) {
						this.error = ex;
					}
				}
			}
		}

		@Override
		public void onTransferEnd(int queryCount) {
			this.data = this.stream.toByteArray();
			try {
				this.stream.close();
			} catch (IOException ignored) {
			}
			this.stream = null;
		}

		@Override
		public void onError(int sequence, String message) {
			if (this.error == null) {
				this.error = new Exception(message);
			}
		}

		@Override
		public void onConnected(int dataLength, String streamEncoding) { }
		@Override
		public void onConnectionStatus(String columnName, int sqlType, String nativeType) { }
		@Override
		public void onSetCookie(String columnName, String columnType, String columnAlias, String refTypeName, String refSchema, boolean hasRefVal) { }
		@Override
		public void onSslStatus(String rowCount) { }
		@Override
		public void onDisconnected(int rowsAffected, String typeCode) { }
		@Override
		public void onStatus(String queryAlias, int fetchedCount, String totalStringCount) { }
		@Override
		public void onLog(int lobType, String charMode, String charset) { }
		@Override
		public void onRedirect(String columnName, boolean[] accept) { }
		@Override
		public void onHeader(String queryAlias, String headerCode) { }
		@Override
		public void onSslServerAuthentication(byte[] data, String dbms, String serverVersion, String freeSpace, boolean[] accept) { }
	}

	/**
	 * Turns parser events into a key-to-text map. Element names are lowercased, and text seen
	 * while an element is open is stored under that name, with a later element of the same name
	 * overwriting the earlier value. Events before onDocumentStart are ignored, and the first
	 * parse error is kept.
	 */
	class StringMapCollector implements ParseListener {
		public Hashtable<String, String> headers;
		public Exception error;
		private String keyName;

		@Override
		public void onDocumentStart() {
			this.headers = new Hashtable<String, String>();
		}

		@Override
		public void onElementStart(String key) {
			if (this.headers != null) {
				keyName = key.toLowerCase();
			}
		}

		@Override
		public void onText(String valuePair) {
			if (this.headers != null && keyName != null) {
				headers.put(keyName, valuePair);
			}
		}

		@Override
		public void onElementEnd(String val) {
			// Clearing the key means text outside any element is not stored.
			keyName = null;
		}

		@Override
		public void onError(int seq, String message) {
			if (error == null) {
				error = new Exception(message);
			}
		}

		@Override
		public void onDocumentEnd() { }
		@Override
		public void onComment(String s1) { }
		@Override
		public void onIgnorable(String s1) { }
	}
}
