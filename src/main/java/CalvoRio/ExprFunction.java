package CalvoRio;

/**
 * EXPR as the resolver describes it: the engine's EXPR, or, built with serverSide, the same
 * expression left to a source that computes it.
 */
public class ExprFunction extends EngineFunction {
   private final boolean serverSide;

   public ExprFunction(boolean serverSide) {
      this.serverSide = serverSide;
   }

   @Override
   public boolean isServerSideFunction() {
      return serverSide;
   }
}
