/*
 * The kind of a query trace event, which decides where a tracer files it: actions, warnings,
 * information and comments, or the indexed slices of a result. Levels are compared by identity.
 */
package CalvoRio;

public class TraceLevel {

   public static final TraceLevel ACTION = new TraceLevel();
   public static final TraceLevel WARNING = new TraceLevel();
   public static final TraceLevel INFO = new TraceLevel();
   public static final TraceLevel COMMENTS = new TraceLevel();
   public static final TraceLevel SLICE = new TraceLevel();

   protected TraceLevel() {
   }
}
