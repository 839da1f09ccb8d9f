package CalvoRio;

import cdata.sql.IDataConnection;
import cdata.sql.IFunction;
import cdata.sql.IFunctionResolver;
import cdata.sql.SqlStatement;

/**
 * The connection the engine and the data accesses read their properties and logger from.
 */
public abstract class ConnectionSettings implements IDataConnection {
   /**
    * Result options for the result sets a data access builds itself (sys_datatypes, the empty
    * identity result); none are set by default.
    */
   public int getResultOptions() {
      return 0;
   }

   /**
    * The functions registered on this connection, such as the engine functions ExecModel adds.
    */
   private final FunctionRegistry functionRegistry = new FunctionRegistry();

   /**
    * A function of a name already registered replaces the earlier one, so an engine opened again
    * on the connection registers its functions again without error.
    */
   public void registerFunction(IFunction function) {
      functionRegistry.put(function);
   }

   /**
    * The resolver of the functions registered on this connection, for the statement whose
    * functions are resolved. Functions are found by name alone, so every statement gets the same
    * resolver.
    */
   public IFunctionResolver getFunctionResolver(SqlStatement statement) {
      return functionRegistry;
   }
}
