package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlTable;

import java.util.TreeMap;

/**
 * The table a rewrite works in: its query's select list, looked up by column alias without case.
 */
final class TableContext {
  private final SqlTable table;
  private TreeMap<String, SqlColumn> columns;

  public TableContext(SqlTable table) {
    this.table = table;
  }

  public SqlTable getTable() {
    return this.table;
  }

  /**
   * The select column of the given alias, null when there is none. With two of the same alias
   * the first is taken. The list is read on first use.
   */
  public SqlColumn findColumn(String alias) {
    if (this.columns == null) {
      this.columns = new TreeMap<String, SqlColumn>(String.CASE_INSENSITIVE_ORDER);
      for (SqlColumn column : this.table.getQuery().getColumns()) {
        if (column.getAlias() != null && !this.columns.containsKey(column.getAlias())) {
          this.columns.put(column.getAlias(), column);
        }
      }
    }
    return alias == null ? null : this.columns.get(alias);
  }
}
