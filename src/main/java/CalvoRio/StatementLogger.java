package CalvoRio;

import cdata.sql.ILogger;

/**
 * The log a statement writes to: the connection's logger under the Statement module, or nothing
 * when the connection has no logger.
 */
public class StatementLogger {
  private final ILogger logger;

  public StatementLogger(ILogger logger) {
    this.logger = logger;
  }

  /**
   * Logs the message at this level when the logger takes it.
   */
  public void log(int level, String message) {
    if (this.logger != null && this.logger.isEnabled(level, LogCategory.STATEMENT))
      this.logger.log(level, LogCategory.STATEMENT, () -> message);
  }
}
