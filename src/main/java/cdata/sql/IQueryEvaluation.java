package cdata.sql;

/**
 * Decides how much of a query a source can run. SELECT statements are judged with canExecute,
 * INSERT, UPDATE and DELETE with canExecuteCUD.
 */
public interface IQueryEvaluation {
   void setConnection(IDataConnection conn);

   IDataConnection getConnection();

   IQueryEvaluationResult canExecute(SQLQuery query) throws Exception;

   IQueryEvaluationResult canExecute(IDataStatement statement) throws Exception;

   IQueryEvaluationResult canExecuteCUD(SQLQuery query) throws Exception;
}
