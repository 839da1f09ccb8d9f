package CalvoRio;

import cdata.sql.IDataConnection;
import cdata.sql.SQLQuery;

import java.sql.Statement;

/**
 * A statement of a real database: the JDBC statement that runs it is registered here, so the query
 * can be cancelled while it runs.
 */
public class RealDbStatement extends ConnectionStatement {
   private Statement statement;

   public RealDbStatement(IDataConnection connection, SQLQuery query) {
      super(connection, query);
   }

   public void setStatement(Statement statement) {
      this.statement = statement;
   }

   public void cancel() throws Exception {
      if (this.statement != null) {
         this.statement.cancel();
      }
   }
}
