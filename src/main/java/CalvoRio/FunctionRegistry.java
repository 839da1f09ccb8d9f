/*
 * The functions registered on a connection, by name without regard to case, and the resolver the
 * engine and the pushdown rules look them up through.
 */
package CalvoRio;

import cdata.sql.ErrorSource;
import cdata.sql.IFunction;
import cdata.sql.IFunctionResolver;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlTable;

import java.util.Map;
import java.util.TreeMap;

class FunctionRegistry implements IFunctionResolver {
   private final Map<String, IFunction> functions = new TreeMap<String, IFunction>(String.CASE_INSENSITIVE_ORDER);

   /**
    * A later function of the same name replaces the earlier one.
    */
   synchronized void put(IFunction function) {
      functions.put(function.getName(), function);
   }

   /**
    * A client-side lookup (mode 1) does not return a server-side function; the resolve option is
    * not used, as every function here is registered by name.
    */
   @Override
   public synchronized IFunction lookup(String functionName, int mode, String resolveOption) {
      IFunction function = functionName == null ? null : functions.get(functionName);
      if (function != null && mode == 1 && function.isServerSideFunction()) {
         return null;
      }
      return function;
   }

   @Override
   public IFunction resolveFunction(SqlFormulaColumn column, boolean clientSideExpected) throws Exception {
      return lookup(column.getColumnName(), clientSideExpected ? 1 : 0, null);
   }

   @Override
   public boolean isServerSideFunction(SqlTable table, SqlFormulaColumn column, boolean clientSideExpected) {
      IFunction function = lookup(column.getColumnName(), clientSideExpected ? 1 : 0, null);
      return function != null && function.isServerSideFunction();
   }

   /**
    * Unlike put, a name already registered is an error.
    */
   @Override
   public synchronized void register(IFunction function) throws Exception {
      if (functions.containsKey(function.getName())) {
         throw ErrorFactory.create(ErrorSource.SQL, "The function '{0}' already exists.", function.getName());
      }
      functions.put(function.getName(), function);
   }
}
