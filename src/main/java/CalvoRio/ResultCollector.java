package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IResultSet;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Buffers the result of the connection's last write: the rows it returned (the values the source
 * generated, when it reports them) and the count of rows it changed, so they can be read after
 * the source's result is closed (UpdateLastResultInfo, and a caller that keeps the result).
 */
public class ResultCollector {
  private ColumnInfo[] columns = new ColumnInfo[0];
  private final List<Row> rows = new ArrayList<Row>();
  private final List<List<Object>> values = new ArrayList<List<Object>>();
  private int affectedRows;

  /**
   * Reads every row of the write's result (the statement that wrote to the table); what an
   * earlier write left is dropped.
   */
  public synchronized void collect(SqlTable table, SqlParser statement, IResultSet rs) throws Exception {
    this.rows.clear();
    this.values.clear();
    ColumnInfo[] metadata = rs.getMetadata();
    this.columns = (metadata == null ? new ColumnInfo[0] : metadata);
    HashMap indexes = new HashMap();
    for (int i = 0; i < this.columns.length; i++)
      indexes.put(this.columns[i].getColumnName(), i);
    while (rs.next()) {
      Vector row = new Vector();
      for (int i = 0; i < this.columns.length; i++)
        row.add(rs.getValue(i));
      Row collected = new Row();
      collected.setColumnIndexes(indexes);
      collected.setValues(row);
      this.rows.add(collected);
      this.values.add(row);
    }
    this.affectedRows = rs.getRowsAffected();
  }

  public synchronized List<Row> getRows() {
    return this.rows;
  }

  public synchronized int getAffectedRows() {
    return this.affectedRows;
  }

  /**
   * The collected rows as a result of their own, reporting the same count of rows changed.
   */
  public synchronized IResultSet getResultSet() {
    final int affected = this.affectedRows;
    return new ResultSetFactory.RowsResultSet(this.columns, new ArrayList<List<Object>>(this.values)) {
      @Override
      public int getRowsAffected() {
        return affected;
      }
    };
  }

  /**
   * A row a script source returned.
   */
  public synchronized void add(Row row) {
    this.rows.add(row);
  }

  /**
   * Keeps the rows and count of a write to a script source's table; what an earlier write left is
   * dropped. The first row's names are the columns of getResultSet.
   */
  public synchronized void writeBatch(SqlTable table, String batchId, List<Row> rows, int affectedRows) {
    this.rows.clear();
    this.values.clear();
    if (rows != null)
      this.rows.addAll(rows);
    String[] names = this.rows.isEmpty() ? new String[0] : this.rows.get(0).keys();
    this.columns = new ColumnInfo[names.length];
    for (int i = 0; i < names.length; i++)
      this.columns[i] = new ColumnInfo(names[i], java.sql.Types.VARCHAR, 0);
    for (Row row : this.rows) {
      List<Object> rowValues = new ArrayList<Object>();
      // The stored value itself: Row.get refuses an attribute with other than one value.
      for (String name : names) {
        Integer index = (Integer) row.getColumnIndexes().get(name);
        rowValues.add(index == null || index >= row.values.size() ? null : row.values.get(index));
      }
      this.values.add(rowValues);
    }
    this.affectedRows = affectedRows;
  }
}
