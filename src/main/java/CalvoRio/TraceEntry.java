/*
 * The QueryLog of a trace begun on a thread: every event goes to its session, and the plan the
 * session gives is also kept in the memory sink when there is one.
 */
package CalvoRio;

import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.SqlStatement;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

public class TraceEntry implements QueryLog {

   /**
    * Each QueryLog call is passed on unchanged to this session, so enter, leave and log calls
    * reach it in exactly the order callers make them.
    */
   private final TraceSession session;
   /**
    * May be null; then getPlan only returns the session's plan and nothing is kept in memory.
    */
   private final TraceSink sink;

   public TraceEntry(TraceSession session, TraceSink sink) {
      this.session = session;
      this.sink = sink;
   }

   @Override
   public void startQuery() throws Exception {
      session.startQuery();
   }

   @Override
   public void enter(IDataStatement statement, TraceAction action) throws Exception {
      session.enter(statement, action);
   }

   @Override
   public void enter(SqlStatement statement, TraceAction action) throws Exception {
      session.enter(statement, action);
   }

   @Override
   public void enter(TraceAction action) throws Exception {
      session.enter(action);
   }

   @Override
   public void enterExecModel(IDataStatement statement, String text, boolean newQuery, int instanceId) throws Exception {
      session.enterExecModel(statement, text, newQuery, instanceId);
   }

   @Override
   public void leave(Exception error, IResultSet result) throws Exception {
      session.leave(error, result);
   }

   @Override
   public void log(LogMessage message, TraceLevel level) throws Exception {
      session.log(message, level);
   }

   @Override
   public void logEvaluation(IQueryEvaluationResult result, Hashtable<Object, Object> tips) throws Exception {
      session.logEvaluation(result, tips);
   }

   @Override
   public void logPushdown(IDataStatement statement) throws Exception {
      session.logPushdown(statement);
   }

   @Override
   public String getPlan() throws Exception {
      String plan = session.getPlan();
      if (sink != null) {
         // The plan is stored as UTF-8 under the label "plan". TraceSink starts a "[plan]" section
         // only when its previous write had another label, so two getPlan calls in a row add both
         // plans to the same section.
         byte[] bytes = plan.getBytes(StandardCharsets.UTF_8);
         sink.write("plan", bytes, 0, bytes.length);
      }
      return plan;
   }

   @Override
   public void finish() {
      // finish does not write to the sink, so a plan reaches the sink only if getPlan is called.
      session.finish();
   }
}
