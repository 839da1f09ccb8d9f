package cdata.sql;

/**
 * What a function may read from the engine while it is evaluated: whether text compares with
 * case, and named properties of the running evaluation (for example "defaultcolumnsize").
 */
public interface FunctionEvaluationContext {
   boolean isCaseSensitive();

   /**
    * Null when the property is unknown.
    */
   Object getProperty(String name);
}
