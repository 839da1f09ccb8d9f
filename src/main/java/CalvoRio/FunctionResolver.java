package CalvoRio;

import cdata.sql.ErrorRecord;
import cdata.sql.IFunction;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;

/**
 * Resolves a function call to the function it names: resolve takes the call, and the binding it
 * gives finds the function among those of a connection.
 */
final class FunctionResolver {
   public static final FunctionResolver INSTANCE = new FunctionResolver();

   private FunctionResolver() {
   }

   /**
    * Only a function call names a function; any other expression is an error.
    */
   public Binding resolve(SqlExpression call) throws Exception {
      if (!(call instanceof SqlFormulaColumn)) {
         throw ErrorFactory.createException(new ErrorRecord(393220, "The expression '" + call + "' is not a function call."));
      }
      return new Binding((SqlFormulaColumn) call);
   }

   /**
    * A call waiting for the connection whose functions it is resolved against.
    */
   static final class Binding {
      private final SqlFormulaColumn call;

      Binding(SqlFormulaColumn call) {
         this.call = call;
      }

      /**
       * The connection's function for the call, client-side or left to the server as the
       * connection's resolver decides; an unknown name is an error.
       */
      public IFunction bind(ConnectionSettings environment) throws Exception {
         IFunction function = environment.getFunctionResolver(null).resolveFunction(call, false);
         if (function == null) {
            throw ErrorFactory.createException(new ErrorRecord(393220, "Function '" + call.getColumnName() + "' is not supported."));
         }
         return function;
      }
   }
}
