package CalvoRio;

import java.util.Hashtable;

/**
 * A provider whose result a ResultHandler reads; it runs the plan as ResultProvider does.
 */
public class HandlerResultProvider extends ResultProvider {
   public HandlerResultProvider(RequestExecutor executor, ExecutionPlan plan, Object root, Hashtable params, HandlerResult handler) {
      super(executor, plan, root, params);
   }
}
