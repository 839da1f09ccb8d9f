/*
 * The plan text a finished trace gave, as a TraceSummary whose label is that text.
 */
package CalvoRio;

public class TraceResult implements TraceSummary {

   private final String plan;

   public TraceResult(String plan) {
      this.plan = plan;
   }

   @Override
   public String getLabel() {
      return plan;
   }

   @Override
   public String getText() {
      return plan;
   }
}
