package CalvoRio;

import java.util.HashMap;
import java.util.Map;

/**
 * The results of queries kept by the connection, by the upper-cased name of the table they read;
 * a write to a table invalidates what was kept for it.
 */
public class ResultCache {
  private final Map<String, Object> results = new HashMap<String, Object>();

  /**
   * Drops what was kept for the table.
   */
  public synchronized void invalidate(String upperTableName) {
    this.results.remove(upperTableName);
  }
}
