package CalvoRio;

import cdata.sql.DriverException;

import java.sql.SQLException;

/** Reads what kind of failure an exception (or one of its causes) reports. */
public class ErrorUtil {
  private static final String[] NOT_FOUND_STATES = {"42S02", "42S22", "42P01", "42704"};
  private static final String[] NOT_FOUND_TEXTS = {"not found", "does not exist", "no such table", "unknown table"};

  /**
   * Whether the failure says the table or object asked for does not exist: by its SQL state or,
   * without one, by its message.
   */
  public static boolean isObjectNotFound(Exception e) {
    for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
      String state = t instanceof DriverException ? ((DriverException) t).getSqlState()
          : t instanceof SQLException ? ((SQLException) t).getSQLState() : null;
      for (String s : NOT_FOUND_STATES) {
        if (s.equals(state)) {
          return true;
        }
      }
      String message = t.getMessage() == null ? "" : t.getMessage().toLowerCase();
      for (String text : NOT_FOUND_TEXTS) {
        if (message.contains(text)) {
          return true;
        }
      }
    }
    return false;
  }
}
