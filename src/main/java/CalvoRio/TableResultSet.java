package CalvoRio;

import cdata.sql.SqlStatement;

import java.util.List;

/**
 * The rows a script source returned, as the result of a statement: each column is read by its
 * name from the row.
 */
public class TableResultSet extends RowListResultSet {
   private boolean fullColumnNames;
   private boolean tableAliasPrefix;
   private boolean joinQuery;

   public TableResultSet(PropertySource source, SqlStatement statement, List rows) {
      super(source, statement, rows);
   }

   /**
    * How the columns of a join are named: table and column in full, and the table's alias as
    * their prefix.
    */
   public void setFullColumnNames(boolean fullColumnNames) {
      this.fullColumnNames = fullColumnNames;
   }

   public void setTableAliasPrefix(boolean tableAliasPrefix) {
      this.tableAliasPrefix = tableAliasPrefix;
   }

   public void setJoinQuery(boolean joinQuery) {
      this.joinQuery = joinQuery;
   }

   @Override
   protected Object readColumn(int index) throws Exception {
      return ((Row) this.rows.get(this.rowIndex)).get(this.metadata[index].getColumnName());
   }
}
