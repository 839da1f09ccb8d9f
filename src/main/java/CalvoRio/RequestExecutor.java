package CalvoRio;

import java.io.File;

/**
 * Runs the requests of one script-described source: finds and parses a script page by path,
 * binds a request to a plan, and runs the plan's script section.
 */
public class RequestExecutor {
   private final ConnectionSettings settings;
   private final AbstractDriverAccess access;

   public RequestExecutor(ConnectionSettings settings, AbstractDriverAccess access) {
      this.settings = settings;
      this.access = access;
   }

   public PageDescriptor findPageInfo(String path) throws EvaluationException {
      return findPageInfo(path, AbstractDriverAccess.COMMAND_TYPE_0);
   }

   /**
    * Null when no script is at the path.
    */
   public PageDescriptor findPageInfo(String path, int commandType) throws EvaluationException {
      if (path == null || !new File(path).isFile()) {
         return null;
      }
      ScriptProcessor script = new ScriptProcessor(path);
      script.parse();
      return new PageDescriptor(path, script);
   }

   public ExecutionPlan createPlan(RequestContext context, ResultCollector sink) throws EvaluationException {
      return new ExecutionPlan(context, sink);
   }

   public void applyPageInfo(ExecutionPlan plan, PageDescriptor page) throws EvaluationException {
      plan.run(page, this.settings);
   }
}
