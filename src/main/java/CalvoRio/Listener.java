package CalvoRio;

/**
 * An interface for receiving callback events.
 */
public interface Listener {
  /**
   * 
   * Called when a callback event occurs.
   * 
   * @param key - Identifies the callback event that occurred.
   * @param logPath - The path the callback event is related to.
   */
  public void notify(int key, String logPath);

  /**
   * 
   * Called when a callback event occurs.
   * 
   * @param statementId - The id of the statement.
   * @param key - Identifies the callback event that occurred.
   */
  public void notify(long statementId, int key);
}
