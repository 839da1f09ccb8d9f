package cdata.sql;

/**
 * Decides how much of a statement a data source can execute, for the connection it is set to.
 */
public interface IQueryEvaluation {
   void setConnection(IDataConnection connection);

   IDataConnection getConnection();

   IQueryEvaluationResult canExecute(SQLQuery query) throws Exception;

   IQueryEvaluationResult canExecute(IDataStatement statement) throws Exception;

   /**
    * Evaluates an INSERT, UPDATE or DELETE.
    */
   IQueryEvaluationResult canExecuteCUD(SQLQuery query) throws Exception;
}
