package CalvoRio;

import java.util.Hashtable;

/**
 * Runs the plan on the calling thread.
 */
public class SyncResultProvider extends ResultProvider {
   public SyncResultProvider(RequestExecutor executor, ExecutionPlan plan, Object root, Hashtable params) {
      super(executor, plan, root, params);
   }
}
