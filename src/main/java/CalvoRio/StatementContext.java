/*
 * Bundles what one statement runs with, from its connection and parser to its timeout and catalog;
 * each value is set only by the constructor and read back through plain getters.
 */
package CalvoRio;

import cdata.sql.IDataAccess;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlParser;

import java.util.Hashtable;

/**
 * Basic information about a running or completed statement.
 *
 */
public class StatementContext {
	private IDataAccess connection;
	private SqlParser parser;
	private QueryParameterCollection parameters;
	private String sourceText;
	/**
	 * This is a raw Hashtable, so callers must cast its keys and values. The getter hands back
	 * this same table, so changes made through it are seen by every holder.
	 */
	private Hashtable settings;
	private String cursorName;
	private long timeoutMillis;
	private String catalogName;

	/**
	 * Stores every value as given, with no null checks or copies.
	 */
	public StatementContext(
		IDataAccess connection,
		SqlParser parser,
		QueryParameterCollection parameters,
		String sourceText,
		Hashtable settings,
		String cursorName,
		long timeoutMillis,
		String catalogName) {

		this.connection = connection;
		this.parser = parser;
		this.parameters = parameters;
		this.sourceText = sourceText;
		this.settings = settings;
		this.cursorName = cursorName;
		this.timeoutMillis = timeoutMillis;
		this.catalogName = catalogName;
	}

	public IDataAccess getConnection() {
		return connection;
	}

	public SqlParser getParser() {
		return parser;
	}

	public QueryParameterCollection getParameters() {
		return parameters;
	}

	public String getSourceText() {
		return sourceText;
	}

	public Hashtable getSettings() {
		return settings;
	}

	public String getCursorName() {
		return cursorName;
	}

	public long getTimeoutMillis() {
		return timeoutMillis;
	}

	public String getCatalogName() {
		return catalogName;
	}
}
