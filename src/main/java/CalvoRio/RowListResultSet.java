package CalvoRio;

import cdata.sql.SqlStatement;

import java.util.Hashtable;
import java.util.List;

/**
 * Reads a list of rows as the result of a SELECT: the i-th column of the select list is the i-th
 * value of each row, described by the column lists of the tables it names.
 */
public class RowListResultSet extends AbstractResultSet {
   protected final List rows;

   public RowListResultSet(PropertySource source, SqlStatement select, List rows) {
      super((ConnectionSettings) source, select);
      this.rows = rows;
   }

   /**
    * Describes the columns from these column lists, keyed by lower-cased table name.
    */
   public void setColumnLookups(Hashtable columnLookups) throws Exception {
      initialize(columnLookups);
   }

   @Override
   public int getRowCount() {
      return this.rows == null ? 0 : this.rows.size();
   }

   /**
    * The rows are in memory: nothing to load.
    */
   @Override
   void loadRow(Object state) {
   }

   @Override
   protected Object readColumn(int index) throws Exception {
      return ((Row) this.rows.get(this.rowIndex)).getValue(index);
   }
}
