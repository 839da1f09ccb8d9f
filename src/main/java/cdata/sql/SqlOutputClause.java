package cdata.sql;

/**
 * OUTPUT columns [INTO table] of a data change: the rows it touched, given back.
 */
public class SqlOutputClause extends SqlNode {
   private final SqlCollection<SqlColumn> columns;
   private final SqlTable intoTable;

   public SqlOutputClause(SqlCollection<SqlColumn> columns, SqlTable intoTable) {
      this.columns = columns;
      this.intoTable = intoTable;
   }

   public SqlCollection<SqlColumn> getColumns() {
      return columns;
   }

   /**
    * The table the rows go into; null when they are returned.
    */
   public SqlTable getIntoTable() {
      return intoTable;
   }

   @Override
   protected Object[] parts() {
      return new Object[] {columns, intoTable};
   }

   @Override
   public Object clone() {
      return new SqlOutputClause(copy(columns), copy(intoTable));
   }
}
