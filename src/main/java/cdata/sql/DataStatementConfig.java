/*
 * Holds the per-statement settings (key-not-found handling, metadata exception reporting, query
 * passthrough, thread limit and timeout) in final fields that cannot change after construction.
 * Values come from a nested Builder, seeded either from connection properties or from an existing
 * config, then changed through chained setters. build() copies the builder's current values into a
 * new config, so one builder can produce several configs. The timeout carries a separate flag so
 * that an explicitly set timeout, even 0, can be told apart from none, and getTimeout uses the
 * caller's default when it is not set.
 */
package cdata.sql;

import CalvoRio.EvaluationException;
import CalvoRio.MetadataExceptionMode;
import CalvoRio.StringUtil2;
import CalvoRio.CacheConfigReader;

public class DataStatementConfig {

	private final boolean ignoreKeyNotFoundExceptions;
	private final MetadataExceptionMode reportMetadataExceptionMode;
	private final boolean queryPassThrough;
	private final int maxThreads;
	/**
	 * When false, the timeout value is ignored by getTimeout and shown as "not set" by toString.
	 */
	private final boolean timeoutSet;
	private final int timeout;

	private DataStatementConfig(Builder builder){
		ignoreKeyNotFoundExceptions = builder.isIgnoreKeyNotFoundExceptions();
		reportMetadataExceptionMode = builder.getReportMetadataExceptionMode();
		queryPassThrough = builder.isQueryPassThrough();
		maxThreads = builder.getMaxThreads();
		timeoutSet = builder.isTimeoutSet();
		timeout = builder.getTimeout();
	}

	public boolean isIgnoreKeyNotFoundExceptions(){
		return ignoreKeyNotFoundExceptions;
	}

	public MetadataExceptionMode getReportMetadataExceptionMode(){
		return reportMetadataExceptionMode;
	}

	public boolean isQueryPassThrough(){
		return queryPassThrough;
	}

	public int getMaxThreads(){
		return maxThreads;
	}

	public boolean isTimeoutSet(){
		return timeoutSet;
	}

	/**
	 * For example, with no Timeout property getTimeout(30) returns 30, while a Timeout property of
	 * "10" makes it return 10.
	 */
	public int getTimeout(int defaultTimeout){
		return timeoutSet ? timeout : defaultTimeout;
	}

	//build on top of an existing config. Manipulate and create a new one.
	public Builder toBuilder(){
		return new Builder(this);
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("DataStatementConfig{");
		sb.append("ignoreKeyNotFoundExceptions=").append(ignoreKeyNotFoundExceptions);
		sb.append(", reportMetadataExceptionMode=").append(reportMetadataExceptionMode);
		sb.append(", queryPassThrough=").append(queryPassThrough);
		sb.append(", maxThreads=").append(maxThreads);
		sb.append(", timeout=").append(timeoutSet ? ""+timeout : "not set");
		sb.append('}');
		return sb.toString();
	}

	/**
	 * conn may be null, in which case every setting takes its default: key-not-found ignored,
	 * metadata mode None, passthrough off, 5 threads and no timeout.
	 */
	public static Builder createBuilder(IDataConnection conn){
		return new Builder(conn);
	}

	/**
	 * Each setter returns this for chaining.
	 */
	public static class Builder {

		private boolean ignoreKeyNotFoundExceptions;
		private MetadataExceptionMode reportMetadataExceptionMode;
		private boolean queryPassThrough;
		private int maxThreads;
		private boolean timeoutSet;
		private int timeout;

		/**
		 * ThrowsKeyNotFound is read inverted, so a missing property (false) means key-not-found
		 * exceptions are ignored, and ThrowsKeyNotFound=true turns that off.
		 */
		private Builder(IDataConnection conn){
			//initialize with values from the connection
			ignoreKeyNotFoundExceptions = !getConnectionBoolean(conn, "ThrowsKeyNotFound", false);
			reportMetadataExceptionMode = conn == null ? MetadataExceptionMode.None : CacheConfigReader.readReportMetadataExceptionMode(conn);
			queryPassThrough = getConnectionBoolean(conn, "QueryPassthrough", false);
			// Clamped to at least 1, so MaxThreads=0 or -3 gives 1, and a missing property gives
			// 5.
			maxThreads = Math.max(getConnectionInt(conn, "MaxThreads", 5), 1);
			String connTimeout = conn == null ? null : conn.getConnectionProperty("Timeout");
			if (!StringUtil2.isNullOrEmpty(connTimeout)){
				try {
					timeout = StringUtil2.parseInt(connTimeout, 0);
					// Set only after parsing succeeds, so an EvaluationException from parseInt
					// leaves the timeout unset instead of marking it set.
					timeoutSet = true;
				}
				catch(EvaluationException e){}
			}
		}

		/**
		 * Copies timeoutSet too, so a config without a timeout still falls back to the caller's
		 * default after toBuilder().build().
		 */
		private Builder(DataStatementConfig existingConfig){
			ignoreKeyNotFoundExceptions = existingConfig.ignoreKeyNotFoundExceptions;
			reportMetadataExceptionMode = existingConfig.reportMetadataExceptionMode;
			queryPassThrough = existingConfig.queryPassThrough;
			maxThreads = existingConfig.maxThreads;
			timeoutSet = existingConfig.timeoutSet;
			timeout = existingConfig.timeout;
		}

		/**
		 * Used by copy() to give a separate builder, so later setter calls on one do not change
		 * the other.
		 */
		private Builder(Builder builder){
			ignoreKeyNotFoundExceptions = builder.ignoreKeyNotFoundExceptions;
			reportMetadataExceptionMode = builder.reportMetadataExceptionMode;
			queryPassThrough = builder.queryPassThrough;
			maxThreads = builder.maxThreads;
			timeoutSet = builder.timeoutSet;
			timeout = builder.timeout;
		}

		private static boolean getConnectionBoolean(IDataConnection conn, String key, boolean defaultBool){
			if (conn == null){
				return defaultBool;
			}
			String value = conn.getConnectionProperty(key);
			return StringUtil2.toBoolean(value, defaultBool);
		}

		private static int getConnectionInt(IDataConnection conn, String key, int defaultInt){
			if (conn == null){
				return defaultInt;
			}
			String value = conn.getConnectionProperty(key);
			return StringUtil2.toInt(value, defaultInt);
		}

		public Builder ignoreKeyNotFoundExceptions(boolean ignore){
			ignoreKeyNotFoundExceptions = ignore;
			return this;
		}

		public boolean isIgnoreKeyNotFoundExceptions(){
			return ignoreKeyNotFoundExceptions;
		}

		public Builder reportMetadataExceptionMode(MetadataExceptionMode mode){
			reportMetadataExceptionMode = mode;
			return this;
		}

		public MetadataExceptionMode getReportMetadataExceptionMode(){
			return reportMetadataExceptionMode;
		}

		public Builder queryPassThrough(boolean val){
			queryPassThrough = val;
			return this;
		}

		public boolean isQueryPassThrough(){
			return queryPassThrough;
		}

		public Builder maxThreads(int max){
			// Applies the same floor of 1 as the connection path.
			maxThreads = Math.max(max, 1);
			return this;
		}

		public int getMaxThreads(){
			return maxThreads;
		}

		/**
		 * Any value, including 0 or a negative one, marks the timeout as set and overrides the
		 * caller's default in DataStatementConfig.getTimeout.
		 */
		public Builder timeout(int val){
			timeout = val;
			timeoutSet = true;
			return this;
		}

		public boolean isTimeoutSet(){
			return timeoutSet;
		}

		/**
		 * Returns the raw value without checking isTimeoutSet, unlike
		 * DataStatementConfig.getTimeout.
		 */
		public int getTimeout(){
			return timeout;
		}

		public Builder copy(){
			return new Builder(this);
		}

		public DataStatementConfig build(){
			return new DataStatementConfig(this);
		}
	}
}
