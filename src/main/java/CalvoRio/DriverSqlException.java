/*
 * SQLException that wraps a DriverException and uses its text as the message. The lookup helpers
 * walk the error records from top to bottom and stop at the first match.
 */
package CalvoRio;

import cdata.sql.DriverException;
import cdata.sql.ErrorRecord;
import cdata.sql.ErrorSource;

import java.sql.SQLException;

@SuppressWarnings("serial")
public abstract class DriverSqlException extends SQLException
{
	private final DriverException error;

	public DriverSqlException(DriverException error)
	{
		super(error.toString());
		this.error = error;
	}
	
	private ErrorSource toErrorSource(String errorSource)
	{
		// Enum.valueOf throws IllegalArgumentException for a name that is not an ErrorSource
		// constant and NullPointerException for null, so the lookups below do too.
		return Enum.valueOf(ErrorSource.class, errorSource);
	}
	
	public DriverException unwrap()
	{
		return error;
	}

	public boolean containsErrorSource(String errorSource)
	{
		ErrorSource source = toErrorSource(errorSource);

		for (ErrorRecord nextError : error.recordsTopToBottom())
		{
			if (nextError.source() == source)
			{
				return true;
			}
		}

		return false;
	}

	public int getErrorCodeFromSource(String errorSource)
	{
		ErrorSource source = toErrorSource(errorSource);

		for (ErrorRecord nextError : error.recordsTopToBottom())
		{
			if (nextError.source() == source)
			{
				return nextError.code();
			}
		}

		// -1 means no record came from that source.
		return -1;
	}
	
	public boolean containsErrorCode(int errorCode)
	{
		for (ErrorRecord nextError : error.recordsTopToBottom())
		{
			if (nextError.code() == errorCode)
			{
				return true;
			}
		}
		return false;
	}

	public String findErrorProperty(String key)
	{
		return error.findFirstProperty(key);
	}
	
	public String formatErrorRecords()
	{
		return error.format(false);
	}

	public void visit(Object sink) throws Exception
	{
		// The sink is wrapped in an ErrorVisitor before the error walks it.
		ErrorVisitor visitor = new ErrorVisitor(sink);
		error.visit(visitor);
	}
}
