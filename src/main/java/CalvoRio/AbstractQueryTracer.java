/*
 * The base of the query tracers (Tracer for JSON, ExplainTracer for a text tree). It turns the
 * QueryLog events into the hooks a tracer implements: enter opens an operation through
 * traceStatement, traceSqlStatement, traceText or traceStatementDetails, leave closes it through
 * traceFailure, log adds a line through traceNamed, logEvaluation the pushing level through
 * traceResultRank, and logPushdown the parameters through traceStatementEnd. getPlan is describe.
 */
package CalvoRio;

import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.OperationRank;
import cdata.sql.SortOrder;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlExpression;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public abstract class AbstractQueryTracer implements QueryLog {

   /**
    * The impact of a query the source takes whole, which operations do not show.
    */
   protected static final OperationRank DEFAULT_RANK = OperationRank.Full;

   protected final Object lock = new Object();

   /**
    * The trace level: 0 is the plain trace, -1 the EXPLAIN tracers.
    */
   protected final int level;

   /**
    * The file the description is written to, when set.
    */
   protected final String name;

   /**
    * EXPLAIN output leaves out rank names and element objects.
    */
   protected final boolean explainMode;

   /**
    * The key the JSON trace is kept under.
    */
   protected final String modeName;

   /**
    * The number of operations opened, whose ids it gives.
    */
   protected int depth = 0;

   /**
    * The id of the current query's first operation, whose result schema is recorded.
    */
   protected int typeId = 1;

   /**
    * True once the outermost operation closed: later operations are reading the result.
    */
   protected boolean prioritized = false;

   /**
    * The pushing level of the last evaluation, shown on the operations opened after it.
    */
   protected OperationRank impact = DEFAULT_RANK;

   private boolean enabled = true;
   private final List<Long> startTimes = new ArrayList<>();

   protected AbstractQueryTracer(int level, String name, boolean explainMode) {
      this.level = level;
      this.name = name;
      this.explainMode = explainMode;
      this.modeName = explainMode ? "explain" : "trace";
   }

   protected abstract void traceStatementDetails(IDataStatement statement, String description, String[] keys, String[] values) throws Exception;

   protected abstract void traceStatement(IDataStatement statement, String description) throws Exception;

   protected abstract void traceStatementAt(IDataStatement statement, String description, int slice) throws Exception;

   protected abstract void traceSqlStatement(SqlStatement statement, String description) throws Exception;

   protected abstract void traceText(String description) throws Exception;

   protected abstract void traceFailure(Exception error, IResultSet resultSet) throws Exception;

   protected abstract void traceNamed(String text, TraceLevel level) throws Exception;

   protected abstract void traceIndexed(int ordinal, String text) throws Exception;

   protected abstract void traceResultRank(IQueryEvaluationResult result, OperationRank rank) throws Exception;

   protected abstract void traceStatementEnd(IDataStatement statement) throws Exception;

   public abstract String describe();

   public abstract void initialize() throws Exception;

   /**
    * Disabled, the tracer records no execution times (EXPLAIN without ANALYZE).
    */
   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   protected boolean isTracingAllowed() {
      return enabled;
   }

   /**
    * True when a trace level other than 0 is set.
    */
   protected boolean isTracingActive() {
      return level != 0;
   }

   /**
    * Starts a query: its entries follow those of the queries before it in the same trace (each
    * marked new_query with its instance), and operation ids go on counting.
    */
   @Override
   public void startQuery() throws Exception {
      synchronized (lock) {
         startTimes.clear();
         impact = DEFAULT_RANK;
         typeId = depth + 1;
         prioritized = false;
      }
   }

   @Override
   public void enter(IDataStatement statement, TraceAction action) throws Exception {
      started();
      if (action.isInternal()) {
         traceText(action.getText());
      } else {
         traceStatement(statement, action.getText());
      }
   }

   @Override
   public void enter(SqlStatement statement, TraceAction action) throws Exception {
      started();
      if (action.isInternal()) {
         traceText(action.getText());
      } else {
         traceSqlStatement(statement, action.getText());
      }
   }

   @Override
   public void enter(TraceAction action) throws Exception {
      started();
      traceText(action.getText());
   }

   @Override
   public void enterExecModel(IDataStatement statement, String text, boolean newQuery, int instanceId) throws Exception {
      started();
      traceStatementDetails(statement, text, new String[]{"new_query", "instance"},
            new String[]{String.valueOf(newQuery), StringUtil2.intToString(instanceId)});
   }

   @Override
   public void leave(Exception error, IResultSet result) throws Exception {
      traceFailure(error, result);
   }

   @Override
   public void log(LogMessage message, TraceLevel level) throws Exception {
      traceNamed(message.text(), level);
   }

   /**
    * The pushing level is the lowest rank the evaluation lists elements under, or DEFAULT_RANK.
    * Each execution tip is logged as information: the SQL of what it is for, and its kind.
    */
   @Override
   public void logEvaluation(IQueryEvaluationResult result, Hashtable<Object, Object> tips) throws Exception {
      if (result == null) {
         return;
      }
      OperationRank rank = DEFAULT_RANK;
      Hashtable<OperationRank, List<Object>> unsupported = result.getUnsupportedOperations();
      if (unsupported != null) {
         for (OperationRank key : unsupported.keySet()) {
            if (rank.compareTo(key) > 0) {
               rank = key;
            }
         }
      }
      traceResultRank(result, rank);
      synchronized (lock) {
         impact = rank;
      }
      if (tips != null) {
         SqlBuilder builder = SqlBuilder.createBuilder();
         for (Map.Entry<Object, Object> tip : tips.entrySet()) {
            String target = buildText(tip.getKey(), builder);
            traceNamed("Execution tip for " + (target == null ? String.valueOf(tip.getKey()) : target) + ": "
                  + tip.getValue().getClass().getSimpleName(), TraceLevel.INFO);
         }
      }
   }

   @Override
   public void logPushdown(IDataStatement statement) throws Exception {
      traceStatementEnd(statement);
   }

   @Override
   public String getPlan() throws Exception {
      return describe();
   }

   /**
    * The statement a data statement runs, or null when it has no parsed query.
    */
   protected SqlStatement toSqlStatement(IDataStatement statement) throws Exception {
      if (statement.getQuery() == null || statement.getQuery().getQuery() == null) {
         return null;
      }
      return statement.getQuery().getQuery().getStatement();
   }

   /**
    * The SQL of a query element: a statement, table, sort item or expression. Anything else, such
    * as a marker object, gives null.
    */
   protected String buildText(Object element, SqlBuilder builder) throws Exception {
      if (element instanceof SqlStatement) {
         return builder.build((SqlStatement) element);
      }
      if (element instanceof SqlTable) {
         return builder.buildTable((SqlTable) element);
      }
      if (element instanceof SqlOrderSpec) {
         SqlOrderSpec spec = (SqlOrderSpec) element;
         return builder.buildExpr(spec.getExpr()) + (spec.getOrder() == SortOrder.Desc ? " DESC" : "");
      }
      if (element instanceof SqlExpression) {
         return builder.buildExpr((SqlExpression) element);
      }
      return null;
   }

   /**
    * The milliseconds since the latest open operation started, which it closes; empty when none
    * is open.
    */
   protected String takeElapsed() {
      synchronized (lock) {
         if (startTimes.isEmpty()) {
            return "";
         }
         long start = startTimes.remove(startTimes.size() - 1);
         return String.valueOf(System.currentTimeMillis() - start);
      }
   }

   private void started() {
      synchronized (lock) {
         startTimes.add(System.currentTimeMillis());
      }
   }
}
