/*
 * No-op ILogger singleton. Every log call discards its input, isEnabled is always false and
 * verbosity is 0, so callers that check first skip building messages. The one instance is created
 * eagerly, and the private constructor stops any other from being made.
 */
package CalvoRio;

import cdata.sql.ILogMessageSupplier;
import cdata.sql.ILogModule;
import cdata.sql.ILogger;

public class NullLogger implements ILogger {

	private NullLogger() {
	}
	
	private static NullLogger instance = new NullLogger();
	
	public static NullLogger getInstance() {
		return instance;
	}

	public void logRecord(ReflectiveLogger record) {}

	public void logEntry(LogEntry entry) {}
	
	public void info(String message) {}

	public void warn(String message) {}

	public void error(String message) {}

	@Override
	public int getVerbosity() {
		return 0;
	}

	@Override
	public boolean isEnabled(int verbosity, ILogModule module) {
		return false;
	}

	@Override
	public void log(int verbosity, ILogModule module,
			ILogMessageSupplier messageSupplier) { }

	@Override
	public void log(int verbosity, ILogModule module, String format,
			Object... objects) { }

	@Override
	public void log(int verbosity, ILogModule module, byte[] bytes, int offset,
			int length) { }

	@Override
	public void log(int verbosity, ILogModule module, Throwable t) { }

	/**
	 * Returns an empty string for any throwable, null included.
	 */
	public String formatThrowable(Throwable t) {
		return "";
	}
}
