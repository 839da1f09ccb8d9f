package CalvoRio;

import java.util.List;

/**
 * Rows of text read one at a time: next moves to the next row, getString reads a column of it
 * (null past the row's end).
 */
public class DataRows {
   private final List<String[]> rows;
   private int index = -1;

   public DataRows(List<String[]> rows) {
      this.rows = rows;
   }

   public boolean next() {
      return ++index < rows.size();
   }

   public String getString(int column) {
      String[] row = rows.get(index);
      return column < row.length ? row[column] : null;
   }
}
