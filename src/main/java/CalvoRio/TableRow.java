package CalvoRio;

/** One row under another name: see ResultRow. */
public class TableRow extends ResultRow {
  public TableRow(RowData record, boolean readOnly) {
    super(record, readOnly);
  }
}
