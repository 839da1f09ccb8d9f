/*
 * The trace of one query as the engine writes it: enter opens an operation under the current one,
 * leave closes it, and log, logEvaluation and logPushdown add to the open operation. getPlan gives
 * the text built so far. begin, write, traceEvent and traceQuery are the same calls under the names
 * other callers use.
 */
package CalvoRio;

import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.SqlStatement;

import java.util.Hashtable;

public interface QueryLog {

   /**
    * Marks the start of a new top-level query.
    */
   void startQuery() throws Exception;

   void enter(IDataStatement statement, TraceAction action) throws Exception;

   void enter(SqlStatement statement, TraceAction action) throws Exception;

   void enter(TraceAction action) throws Exception;

   /**
    * Opens the operation of an engine instance taking a query; newQuery is true at the top of the
    * chain.
    */
   void enterExecModel(IDataStatement statement, String text, boolean newQuery, int instanceId) throws Exception;

   /**
    * Closes the current operation with its error, or with its result when there is none.
    */
   void leave(Exception error, IResultSet result) throws Exception;

   void log(LogMessage message, TraceLevel level) throws Exception;

   /**
    * Records what the evaluation left unsupported, and the execution tips the planner took from it.
    */
   void logEvaluation(IQueryEvaluationResult result, Hashtable<Object, Object> tips) throws Exception;

   /**
    * Records the parameters of a statement pushed to the source.
    */
   void logPushdown(IDataStatement statement) throws Exception;

   String getPlan() throws Exception;

   void finish();

   default void begin(SqlStatement statement, TraceAction action) throws Exception {
      enter(statement, action);
   }

   default void begin(TraceAction action) throws Exception {
      enter(action);
   }

   default void write(LogMessage message, TraceLevel level) throws Exception {
      log(message, level);
   }

   default void traceEvent(LogMessage message, TraceLevel level) throws Exception {
      log(message, level);
   }

   default void traceQuery(IDataStatement statement) throws Exception {
      logPushdown(statement);
   }
}
