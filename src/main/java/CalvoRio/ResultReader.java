package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlGeneralColumn;

/**
 * Reads rows one at a time by column position, with the column names and, where the source has
 * them, the key columns.
 */
public abstract class ResultReader {
   public abstract int indexOfColumn(String column);

   /**
    * The position of a table column by its name, of any other column by its alias.
    */
   public int indexOfColumn(SqlColumn column) {
      return indexOfColumn(column instanceof SqlGeneralColumn ? column.getColumnName() : column.getAlias());
   }

   public abstract boolean next();

   public abstract String[] getColumnNames();

   public abstract String[] getKeyColumns();

   public abstract int getRowCount() throws EvaluationException;

   public abstract boolean hasValue(int column) throws EvaluationException;

   public abstract String getString(int column) throws EvaluationException;

   public abstract int readBytes(int column, byte[] buffer, int offset, int length) throws EvaluationException;

   public abstract void close() throws EvaluationException;

   /**
    * The position of the column; indexOfColumn under the name the write operations use.
    */
   public int columnIndex(SqlColumn column) {
      return indexOfColumn(column);
   }

   /**
    * The position of the named column; indexOfColumn under the name the insert command uses.
    */
   public int getOrdinal(String column) {
      return indexOfColumn(column);
   }

   /**
    * The value at the position, as text.
    */
   public String getValue(int column) throws EvaluationException {
      return getString(column);
   }
}
