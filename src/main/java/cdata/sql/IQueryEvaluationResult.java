package cdata.sql;

import java.util.Hashtable;
import java.util.List;

/**
 * The answer of an IQueryEvaluation: how much of the query runs at the source, the elements it
 * cannot run (flat, and listed by the rank of the operation they belong to), and the tips the
 * evaluator leaves for the engine, keyed by the element they concern.
 */
public interface IQueryEvaluationResult {
   ResultInfo getResultInfo();

   List<Object> getUnsupportedElements();

   Hashtable<OperationRank, List<Object>> getUnsupportedOperations();

   Hashtable<Object, Object> getExecutionTips();
}
