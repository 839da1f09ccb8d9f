/*
 * The TraceSink memory trace under the name some callers use.
 */
package CalvoRio;

public class TraceLog extends TraceSink {

   public TraceLog(int level) {
      super(level);
   }
}
