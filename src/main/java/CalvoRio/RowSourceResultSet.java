package CalvoRio;

import cdata.sql.SqlStatement;

/**
 * The rows of a RowSource, as the result of a statement: each column is read by its name.
 */
public class RowSourceResultSet extends AbstractResultSet {
   private final RowSource source;

   public RowSourceResultSet(PropertySource connection, SqlStatement statement, RowSource source) {
      super((ConnectionSettings) connection, statement);
      this.source = source;
   }

   @Override
   public int getRowCount() {
      return this.source.getCount();
   }

   @Override
   void loadRow(Object state) {
   }

   @Override
   protected Object readColumn(int index) throws Exception {
      String[] names = this.source.getNames();
      for (int i = 0; i < names.length; i++) {
         if (names[i].equalsIgnoreCase(this.metadata[index].getColumnName())) {
            return this.source.getValue(this.rowIndex, i);
         }
      }
      return null;
   }
}
