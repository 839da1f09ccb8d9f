/*
 * Internal consistency checks. A false condition is a fault in the program, not in the caller's
 * input, so it is thrown as an unchecked IllegalStateException.
 */
package CalvoRio;

public class Assertions {

   public static void check(boolean condition, String message) {
      if (!condition) {
         throw new IllegalStateException(message);
      }
   }
}
