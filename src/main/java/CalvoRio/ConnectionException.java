/*
 * Driver exception for connection failures. It is always created with code 7 and SQLSTATE 08001,
 * and is reported to JDBC callers as a SQLNonTransientException.
 */
package CalvoRio;

import cdata.sql.DriverException;

import java.sql.SQLException;
import java.sql.SQLNonTransientException;

public class ConnectionException extends DriverException {
	
  public ConnectionException(String message, String details) {
    super(7, "08001", message, details, null);
  }

  public ConnectionException(String message, String details, Throwable cause) {
    super(7, "08001", message, details, cause);
  }

  @Override
  public SQLException toSQLException()
  {
    // Keeps the message, SQLSTATE and cause; the details string is not passed on.
    return new SQLNonTransientException(getMessage(), getSqlState(), getCause());
  }
  
}
