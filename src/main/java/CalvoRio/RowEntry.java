package CalvoRio;

/** One record under another name: see RowData. */
public class RowEntry extends RowData {
  public RowEntry(String key, RowValues values) {
    super(key, values);
  }
}
