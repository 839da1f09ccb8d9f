package CalvoRio;

import java.util.HashMap;
import java.util.Vector;

/**
 * A row of a source's table data: a ResultRow whose values and name map are set after it is made.
 */
public class Row extends ResultRow {
   private boolean transientRow;

   /**
    * Marks a row made only for one result, not kept with the table data.
    */
   public void setTransient(boolean transientRow) {
      this.transientRow = transientRow;
   }

   public void setValues(Vector values) {
      this.values = values;
   }

   /**
    * The map from column names to positions, which the rows of one result share.
    */
   public void setColumnIndexes(HashMap columnIndexes) {
      this.columnIndexes = columnIndexes;
   }
}
