package cdata.sql;

import java.util.Hashtable;
import java.util.List;

/**
 * The answer of a query evaluation: how much of the query the source can run, the unsupported
 * parts listed by operation rank and as plain elements, and the execution tips for the planner.
 */
public interface IQueryEvaluationResult {
   ResultInfo getResultInfo();

   Hashtable<OperationRank, List<Object>> getUnsupportedOperations();

   List<Object> getUnsupportedElements();

   Hashtable<Object, Object> getExecutionTips();
}
