package CalvoRio;

/**
 * Makes the rows of table data and the property sets of result sets: an empty row.
 */
public final class RowFactory {
   private RowFactory() {
   }

   public static Row create() {
      return new Row();
   }
}
