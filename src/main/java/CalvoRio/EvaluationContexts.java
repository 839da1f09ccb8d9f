package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

/**
 * The contexts functions are evaluated in outside a query.
 */
final class EvaluationContexts {
   private EvaluationContexts() {
   }

   /**
    * A connection's context: text compares as the connection's CaseSensitive option says, and
    * properties are the connection's.
    */
   static final class ConnectionContext implements FunctionEvaluationContext {
      private final FunctionEvaluationContext connection;

      ConnectionContext(ConnectionSettings environment) {
         this.connection = environment.getFunctionContext();
      }

      @Override
      public boolean isCaseSensitive() {
         return connection.isCaseSensitive();
      }

      @Override
      public Object getProperty(String name) {
         return connection.getProperty(name);
      }
   }
}
