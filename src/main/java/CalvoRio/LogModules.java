/*
 * The LogCategory modules under the name some callers use.
 */
package CalvoRio;

public class LogModules extends LogCategory {

   private LogModules() {
      super(null, null, null, null);
   }
}
