/*
 * The LogCategory modules under the name some callers use.
 */
package CalvoRio;

public class LogCategories extends LogCategory {

   private LogCategories() {
      super(null, null, null, null);
   }
}
