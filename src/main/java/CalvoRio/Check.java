/*
 * The Assertions checks under the names some callers use.
 */
package CalvoRio;

public class Check extends Assertions {

   public static void ensure(boolean condition) {
      check(condition, "Internal error: a required condition does not hold.");
   }

   public static void ensure(boolean condition, String message) {
      check(condition, message);
   }
}
