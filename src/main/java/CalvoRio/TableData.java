package CalvoRio;

import cdata.sql.SqlTable;

import java.util.List;

/**
 * The rows a source holds for one table, as a connection hands them to ColumnListStatement.
 */
public class TableData {
   private final SqlTable table;
   private final List<Row> rows;

   public TableData(SqlTable table, List<Row> rows) {
      this.table = table;
      this.rows = rows;
   }

   public SqlTable getTable() {
      return this.table;
   }

   public String getTableName() {
      return this.table.getName();
   }

   public List<Row> getRows() {
      return this.rows;
   }
}
