package CalvoRio;

import java.util.Hashtable;

/**
 * The provider used without UseNewHttpApi; it runs the plan as ResultProvider does.
 */
public class LegacyResultProvider extends ResultProvider {
   public LegacyResultProvider(RequestExecutor executor, ExecutionPlan plan, Object root, Hashtable params, cdata.sql.SQLQuery query, RequestOptions options) {
      super(executor, plan, root, params);
   }
}
