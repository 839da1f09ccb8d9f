package CalvoRio;

/**
 * Makes the property sets handed to binary handlers and result sets: an empty row.
 */
public final class PropertySets {
   private PropertySets() {
   }

   public static PropertySet create() {
      return RowFactory.create();
   }
}
