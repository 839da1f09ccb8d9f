package cdata.sql;

import java.util.Hashtable;
import java.util.List;

/**
 * What a query evaluation found the source cannot run: the unsupported query elements, kept per
 * OperationRank or as one flat list.
 */
public interface IQueryEvaluationResult {

   /**
    * The unsupported elements per rank, or null when the result keeps them only as a flat list.
    */
   Hashtable<OperationRank, List<Object>> getUnsupportedOperations();

   List<Object> getUnsupportedElements();
}
