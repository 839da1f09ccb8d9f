package CalvoRio;

import java.util.Map;

/**
 * One row of a buffered result: its values by position, and the positions by lower-cased column
 * name, shared by every row of the result.
 */
public class ResultRow {
  private final Map<String, Integer> columnIndexes;
  private final Object[] values;

  public ResultRow(Map<String, Integer> columnIndexes, Object[] values) {
    this.columnIndexes = columnIndexes;
    this.values = values;
  }

  public Map<String, Integer> getColumnIndexes() {
    return this.columnIndexes;
  }

  public Object getValue(int index) {
    return this.values[index];
  }

  /**
   * The value of the column of that name (ignoring case) as text; null when the value is null or
   * the row has no such column.
   */
  public String getValue(String name) {
    Integer index = (name == null ? null : this.columnIndexes.get(name.toLowerCase()));
    Object value = (index == null ? null : this.values[index]);
    return (value == null ? null : value.toString());
  }
}
