/*
 * Logging callback contract: implementations receive queries, warnings, errors, debug and trace
 * text, coded messages, key-value pairs and connection details, each kind through its own method.
 */
package CalvoRio;

public interface LogSink {
	void logQuery(final String message);

	void logWarning(final String message);

	void logConnection(final String name, final String value, final String detail, final boolean flag);

	void logError(final String message);

	void logCode(final int code, final String message);

	void logParams(final String message, final String[] params);

	void logDebug(final String message);

	void logTrace(final String message);

	void logFatal(final String message);

	void logPair(final String key, final String value);

	/**
	 * Takes the same arguments as logConnection.
	 */
	void logSecure(final String name, final String value, final String detail, final boolean flag);

	void logMessage(final String category, final String message);
}
