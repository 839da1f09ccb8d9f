package CalvoRio;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs one plan on the script at the root path, as a task RetrySettings can try again, and gives
 * the rows it returned. The providers of the family differ only in name.
 */
public abstract class ResultProvider implements Callable<List<Row>> {
   protected final RequestExecutor executor;
   protected final ExecutionPlan plan;
   protected final Object root;
   protected final Hashtable params;

   protected ResultProvider(RequestExecutor executor, ExecutionPlan plan, Object root, Hashtable params) {
      this.executor = executor;
      this.plan = plan;
      this.root = root;
      this.params = params;
   }

   @Override
   public List<Row> call() throws Exception {
      PageDescriptor page = this.executor.findPageInfo((String) this.root);
      if (page != null) {
         this.executor.applyPageInfo(this.plan, page);
      }
      return getRows();
   }

   public List<Row> getRows() {
      return this.plan.getRows();
   }
}
