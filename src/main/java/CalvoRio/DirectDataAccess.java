package CalvoRio;

import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluation;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;

/**
 * The provider's local schema as a data access: every call goes to the schema, which runs the
 * SELECTs of the statements on its tables and tells the engine which of them it runs. A SELECT it
 * does not run itself, such as a sub-query the engine sends here, an engine runs over the schema,
 * sending its own sub-queries here.
 */
public class DirectDataAccess extends DataAccessHandle implements IQueryEvaluation {
   private final SchemaManager schema;
   private final ConnectionSettings connection;

   public DirectDataAccess(PropertySource connection, SchemaManager schema) {
      super(connection instanceof ConnectionSettings ? (ConnectionSettings) connection : null, schema);
      this.schema = schema;
      this.connection = connection instanceof ConnectionSettings ? (ConnectionSettings) connection : null;
   }

   @Override
   public IResultSet executeQuery(IDataStatement statement, QueryParameterCollection parameters, int options) throws Exception {
      if (connection != null && statement.getQuery().getQuery().getSelect() != null
            && canExecute(statement).getResultInfo() != ResultInfo.Complete)
         return new ExecModel(connection, schema, this).executeQuery(statement, parameters, options);
      return super.executeQuery(statement, parameters, options);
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
