/*
 * The QueryLog of a statement that is not traced: every event is dropped and the plan is empty.
 * The one instance is shared.
 */
package CalvoRio;

import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.SqlStatement;

import java.util.Hashtable;

public class NullTracer implements QueryLog {

   /**
    * Created when the class loads, so instance() returns the same object on every call with no
    * locking.
    */
   private static final NullTracer INSTANCE = new NullTracer();

   /**
    * Private, so INSTANCE is the only object of this class and callers get it through instance().
    */
   private NullTracer() {
   }

   public static NullTracer instance() {
      return INSTANCE;
   }

   @Override
   public void startQuery() {
   }

   @Override
   public void enter(IDataStatement statement, TraceAction action) {
   }

   @Override
   public void enter(SqlStatement statement, TraceAction action) {
   }

   @Override
   public void enter(TraceAction action) {
   }

   @Override
   public void enterExecModel(IDataStatement statement, String text, boolean newQuery, int instanceId) {
   }

   @Override
   public void leave(Exception error, IResultSet result) {
   }

   @Override
   public void log(LogMessage message, TraceLevel level) {
   }

   @Override
   public void logEvaluation(IQueryEvaluationResult result, Hashtable<Object, Object> tips) {
   }

   @Override
   public void logPushdown(IDataStatement statement) {
   }

   @Override
   public String getPlan() {
      // Empty rather than null, so callers can append or print the plan without checking it.
      return "";
   }

   @Override
   public void finish() {
   }
}
