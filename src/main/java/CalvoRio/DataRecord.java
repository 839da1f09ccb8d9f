package CalvoRio;

/** One record under another name: see RowData. */
public class DataRecord extends RowData {
  public DataRecord(String key, RowValues values) {
    super(key, values);
  }
}
