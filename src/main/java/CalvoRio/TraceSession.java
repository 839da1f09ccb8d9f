/*
 * The Tracer JSON trace under the name the engine's own traces use.
 */
package CalvoRio;

public class TraceSession extends Tracer {

   public TraceSession(int level, String name, boolean explainMode) {
      super(level, name, explainMode);
   }
}
