package cdata.sql;

/**
 * What the type of an expression is worked out against: the metadata of the columns it reads and
 * the functions it calls.
 */
public abstract class FormulaEvaluationContext {
   /**
    * The metadata of a column the expression reads, or null when it is not known.
    */
   public abstract ColumnInfo getMetadata(SqlColumn column) throws Exception;

   /**
    * The function a formula calls, or null when none of that name is registered.
    */
   public abstract IFunction getFunction(SqlFormulaColumn function) throws Exception;
}
