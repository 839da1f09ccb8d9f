package CalvoRio;

/**
 * The log a statement writes to: its connection's log under the Statement module, or nothing when
 * the statement has no connection.
 */
public class StatementLogger {
  private final PropertySource connection;

  public StatementLogger(PropertySource connection) {
    this.connection = connection;
  }

  /**
   * Logs the message when the connection's logger takes this level.
   */
  public void log(int level, String message) {
    if (this.connection != null)
      this.connection.log(level, LogCategory.STATEMENT, message);
  }
}
