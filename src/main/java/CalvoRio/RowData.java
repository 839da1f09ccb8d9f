package CalvoRio;

/** One record: the values of a row under a key (empty for rows that have none). */
public class RowData {
  private final String key;
  private final RowValues values;

  public RowData(String key, RowValues values) {
    this.key = key;
    this.values = values;
  }

  public String getKey() {
    return this.key;
  }

  public RowValues getValues() {
    return this.values;
  }
}
