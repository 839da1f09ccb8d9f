package CalvoRio;

/** One row under another name: see ResultRow. */
public class RecordRow extends ResultRow {
  public RecordRow(RowData record, boolean readOnly) {
    super(record, readOnly);
  }
}
