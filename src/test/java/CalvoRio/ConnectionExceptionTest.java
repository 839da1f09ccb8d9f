/*
 * Checks that a ConnectionException reports driver error code 7 and converts to a non-transient
 * SQLException with SQLState 08001, its message and the original cause.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.DriverException;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLNonTransientException;
import org.junit.jupiter.api.Test;

class ConnectionExceptionTest {
   @Test
   void connectionFailureIsDriverErrorCode7AndNonTransientSqlException() {
      IOException cause = new IOException("Connection refused");
      // The second argument is extra detail; only the first string reaches the SQLException
      // message.
      DriverException error = new ConnectionException("Cannot connect to the server.", "host=db", cause);
      assertEquals(7, error.code());

      SQLException sql = error.toSQLException();
      assertInstanceOf(SQLNonTransientException.class, sql);
      assertEquals("08001", sql.getSQLState());
      assertEquals("Cannot connect to the server.", sql.getMessage());
      assertSame(cause, sql.getCause());
   }
}
