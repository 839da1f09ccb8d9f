/*
 * The TraceLevel trace event kinds under the name some callers use.
 */
package CalvoRio;

public class LogCategory2 extends TraceLevel {

   private LogCategory2() {
   }
}
