package cdata.sql;

/**
 * A SQL function: its name, argument count, return type (a java.sql.Types code, -99 when it
 * follows the arguments) and where it runs. A client-side function is evaluated by the engine
 * through evaluate; a server-side one is left to the data source.
 */
public interface IFunction {
   String getName();

   /**
    * The java.sql.Types code of the result; callers without argument information pass null.
    */
   int getReturnDataType(Object argumentTypes);

   int getMinArgs();

   /**
    * -1 means any number of arguments.
    */
   int getMaxArgs();

   boolean isAggregateFunction();

   boolean isServerSideFunction();

   /**
    * False when two calls with the same arguments may give different results, so the value must
    * not be computed ahead of the rows.
    */
   boolean isPreEvaluatable();

   Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception;
}
