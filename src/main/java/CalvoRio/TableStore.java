package CalvoRio;

import cdata.sql.SqlTable;

import java.util.Vector;

/**
 * A table of the connection's bulk store, opened to have rows added: each row is a vector of
 * values in the order of the table's columns.
 */
public class TableStore {
  private final BulkTableManager manager;
  private final SqlTable table;

  public TableStore(BulkTableManager manager, SqlTable table) {
    this.manager = manager;
    this.table = table;
  }

  public SqlTable getTable() {
    return this.table;
  }

  public void addRow(Vector values) throws Exception {
    this.manager.setRows(this.table, values);
  }
}
