package CalvoRio;

import java.util.HashMap;
import java.util.Vector;

/**
 * The values of one row with the map from column names to their positions; names are looked up
 * ignoring case unless the values are case sensitive. The source is what the values were read
 * from, if anything.
 */
public class RowValues {
  private final boolean caseSensitive;
  private final HashMap columnIndexes;
  private final Vector values;
  private final Object source;

  public RowValues(boolean caseSensitive, HashMap columnIndexes, Vector values, Object source) {
    this.caseSensitive = caseSensitive;
    this.columnIndexes = columnIndexes;
    this.values = values;
    this.source = source;
  }

  public boolean isCaseSensitive() {
    return this.caseSensitive;
  }

  public HashMap getColumnIndexes() {
    return this.columnIndexes;
  }

  public Vector getValues() {
    return this.values;
  }
}
