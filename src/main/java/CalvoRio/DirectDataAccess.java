package CalvoRio;

import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluation;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.SQLQuery;

/**
 * The provider's local schema as a data access: every call goes to the schema, which runs the
 * SELECTs of the statements on its tables and tells the engine which of them it runs.
 */
public class DirectDataAccess extends DataAccessHandle implements IQueryEvaluation {
   private final SchemaManager schema;

   public DirectDataAccess(PropertySource connection, SchemaManager schema) {
      super(connection instanceof ConnectionSettings ? (ConnectionSettings) connection : null, schema);
      this.schema = schema;
   }

   @Override
   public void setConnection(IDataConnection conn) {
      schema.setConnection(conn);
   }

   @Override
   public IDataConnection getConnection() {
      return schema.getConnection();
   }

   @Override
   public IQueryEvaluationResult canExecute(SQLQuery query) throws Exception {
      return schema.canExecute(query);
   }

   @Override
   public IQueryEvaluationResult canExecute(IDataStatement statement) throws Exception {
      return schema.canExecute(statement);
   }

   @Override
   public IQueryEvaluationResult canExecuteCUD(SQLQuery query) throws Exception {
      return schema.canExecuteCUD(query);
   }
}
