package CalvoRio;

import java.util.Hashtable;

/**
 * The provider of the UseNewHttpApi option; the script's own operations make its requests, so it runs the plan as ResultProvider does.
 */
public class HttpResultProvider extends ResultProvider {
   public HttpResultProvider(RequestExecutor executor, ExecutionPlan plan, Object root, Hashtable params, RequestOptions options) {
      super(executor, plan, root, params);
   }
}
