/*
 * The TraceScope runner under the name some callers use.
 */
package CalvoRio;

public class LogScope extends TraceScope {

   private LogScope() {
   }
}
