package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorSource;
import cdata.sql.SqlColumn;
import cdata.sql.SqlGeneralColumn;

import java.util.List;
import java.util.Vector;

/**
 * Reads the rows of an in-memory bulk table one at a time; values are read as text. A table that
 * does not exist (null) reads as no columns and no rows.
 */
public class TableRowReader extends RowReader {
   private final BulkTable table;
   private int currentRow = -1;

   public TableRowReader(BulkTable table) {
      this.table = table;
   }

   @Override
   public int indexOfColumn(String column) {
      return table == null ? -1 : table.getColumnIndex(column);
   }

   @Override
   public int indexOfColumn(SqlColumn column) {
      return indexOfColumn((column instanceof SqlGeneralColumn) ? column.getColumnName() : column.getAlias());
   }

   @Override
   public boolean next() {
      int count = rows().size();
      if (currentRow < count)
         currentRow++;
      return currentRow < count;
   }

   @Override
   public String[] getColumnNames() {
      ColumnInfo[] columns = table == null ? null : table.getColumnDefinitions();
      String[] names = new String[columns == null ? 0 : columns.length];
      for (int i = 0; i < names.length; i++) {
         names[i] = columns[i].getColumnName();
      }
      return names;
   }

   @Override
   public String[] getKeyColumns() {
      return null;
   }

   @Override
   public int getRowCount() {
      return rows().size();
   }

   /**
    * True when the current row holds a value (not null) at the position.
    */
   @Override
   public boolean hasValue(int column) throws EvaluationException {
      return value(column) != null;
   }

   @Override
   public String getString(int column) throws EvaluationException {
      Object value = value(column);
      return value == null ? null : value.toString();
   }

   /**
    * Copies up to length bytes of a binary value into the buffer from offset on, and returns how
    * many were copied (0 for null).
    */
   @Override
   public int readBytes(int column, byte[] buffer, int offset, int length) throws EvaluationException {
      Object value = value(column);
      if (value == null)
         return 0;
      if (!(value instanceof byte[]))
         throw ErrorFactory.create(ErrorSource.BULK, "The value of column {0} is not binary.", new Object[] { column });
      byte[] bytes = (byte[]) value;
      int count = Math.min(length, bytes.length);
      System.arraycopy(bytes, 0, buffer, offset, count);
      return count;
   }

   @Override
   public void close() {
   }

   private List<Vector> rows() {
      return table == null ? java.util.Collections.<Vector>emptyList() : table.getRows();
   }

   private Object value(int column) throws EvaluationException {
      List<Vector> rows = rows();
      if (currentRow < 0 || currentRow >= rows.size())
         throw ErrorFactory.create(ErrorSource.BULK, "There is no current row.");
      Vector row = rows.get(currentRow);
      return column >= 0 && column < row.size() ? row.get(column) : null;
   }
}
