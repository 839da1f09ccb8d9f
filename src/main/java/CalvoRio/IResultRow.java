package CalvoRio;

/** One row under another name: see ResultRow. */
public class IResultRow extends ResultRow {
  public IResultRow(RowData record, boolean readOnly) {
    super(record, readOnly);
  }
}
