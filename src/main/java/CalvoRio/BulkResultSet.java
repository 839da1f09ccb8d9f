/*
 * Walks a BulkTable's row list with one cursor index and reads each value of the current row
 * through ValueConverter. The cursor runs from -1 before the first row to the row count after the
 * last. The row list is read from the table on every call, so rows added meanwhile are seen.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorSource;
import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;

import java.util.List;
import java.util.Vector;

/**
 * Reads the rows of a bulk table as a result set. A value is read as the type of its column (text
 * "1" of a BOOLEAN column reads true), or as the type asked for.
 */
public class BulkResultSet implements IResultSet {
   private final BulkTable table;
   private final ValueConverter converter = new ValueConverter();
   /**
    * -1 means before the first row.
    */
   private int currentRow = -1;

   public BulkResultSet(BulkTable table) {
      this.table = table;
   }

   @Override
   public boolean next() {
      int count = table.getRows().size();
      // Stops one past the end, so further next calls keep returning false and previous then lands
      // on the last row.
      if (currentRow < count)
         currentRow++;
      return currentRow < count;
   }

   @Override
   public boolean previous() {
      if (currentRow >= 0)
         currentRow--;
      return currentRow >= 0;
   }

   @Override
   public boolean absolute(int row) {
      int count = table.getRows().size();
      // Clamped: on 3 rows, absolute(10) parks after the end at 3 and absolute(-5) before the
      // start at -1.
      currentRow = Math.max(-1, Math.min(row, count));
      return currentRow >= 0 && currentRow < count;
   }

   @Override
   public void close() {
   }

   @Override
   public ColumnInfo[] getMetadata() {
      ColumnInfo[] columns = table.getColumnDefinitions();
      return columns == null ? new ColumnInfo[0] : columns;
   }

   @Override
   public Object getValue(int column) throws Exception {
      return getValue(column, getMetadata()[column].getDataType());
   }

   @Override
   public Object getValue(int column, int targetType) throws Exception {
      List<Vector> rows = table.getRows();
      if (currentRow < 0 || currentRow >= rows.size())
         throw ErrorFactory.create(ErrorSource.BULK, "There is no current row.");
      Vector row = rows.get(currentRow);
      // A row added before later columns is shorter and reads null there.
      Object value = column < row.size() ? row.get(column) : null;
      return converter.getValueAsObject(value, targetType, 0, null);
   }

   @Override
   public int getColumnCount() {
      return table.getColumnCount();
   }

   @Override
   public int getRowsAffected() {
      return -1;
   }

   @Override
   public void addNextPageWatcher(INextPageWatcher watcher) {
   }
}
