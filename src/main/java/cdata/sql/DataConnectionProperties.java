/*
 * Exposes an IDataConnection's named properties as strings, booleans or ints, converting through
 * StringUtil2 with caller-supplied defaults.
 */
package cdata.sql;

import CalvoRio.StringUtil2;

public class DataConnectionProperties implements IConnectionProperties {
	
	private IDataConnection dataConnection;
	
	public DataConnectionProperties(IDataConnection conn) {
		this.dataConnection = conn;
	}
	public String getConnectionProperty(String name) {
		return this.dataConnection.getConnectionProperty(name);
	}

	public boolean getConnectionPropertyAsBoolean(String name, boolean defaultValue) {
		return StringUtil2.toBoolean(this.getConnectionProperty(name), defaultValue);
	}

	/**
	 * Any exception during conversion returns defaultValue, so an unparsable value reads as the
	 * default.
	 */
	public int getConnectionPropertyAsInt(String name, int defaultValue) {
		try {
			return StringUtil2.toInt(this.getConnectionProperty(name), defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * Exceptions from the connection are swallowed, so a failed set gives the caller no signal.
	 */
	public void setConnectionProperty(String name, String value) {
		try {
			this.dataConnection.setConnectionProperty(name, value);
		} catch (Exception e) {
		
		}
	}

	public IDataConnection connection() {
		return this.dataConnection;
	}
}
