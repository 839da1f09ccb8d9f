/*
 * The TraceAction operations under the name some callers use.
 */
package CalvoRio;

public class LogEntry extends TraceAction {

   private LogEntry() {
      super(null, false);
   }
}
