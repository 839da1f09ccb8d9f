/*
 * Runs an EXPLAIN statement. With query pass-through on, a clone of the parsed statement goes
 * straight to the data source, with pass-through forced on in the statement config. Otherwise the
 * target query is extracted and checked, then prepared and run through the local access chain.
 * ExplainSupport then swaps the result for the plan when explain was enabled.
 */
package CalvoRio;

import cdata.sql.ErrorSource;
import cdata.sql.IDataAccess;
import cdata.sql.IDataStatement;
import cdata.sql.IResultSet;
import cdata.sql.SQLQuery;
import cdata.sql.SqlExplainStatement;
import cdata.sql.SqlParser;

public class ExplainQuery
  extends StatementBase
{
  @Override
  public IResultSet execute()
    throws Exception
  {
    IDataAccess dataAccess = getDataAccess();
    Object parsed;
    if (config.isQueryPassThrough())
    {
      // Works on a clone rather than the shared parser field.
      parsed = (SqlParser)parser.clone();
      IDataStatement statement = createStatement(dataAccess, new SQLQuery((SqlParser)parsed, getParameters()));
      // The config is rebuilt through its builder rather than changed in place.
      statement.setConfig(statement.getConfig().toBuilder().queryPassThrough(true).build());
      return dataAccess.executeQuery(statement, this.parameters, getExecuteOptions());
    }
    parsed = ((SqlParser)parser.clone()).getExplainStatement();
    if (parsed == null) {
      throw ErrorFactory.create(ErrorSource.STMT, "Invalid EXPLAIN statement");
    }
    SqlParser targetQuery = ((SqlExplainStatement)parsed).getTargetQuery();
    if ((targetQuery == null) || (targetQuery.getStatement() == null)) {
      throw ErrorFactory.create(ErrorSource.STMT, "EXPLAIN requires a valid query to analyze");
    }
    if (targetQuery.getExplainStatement() != null) {
      throw ErrorFactory.create(ErrorSource.STMT, "EXPLAIN cannot be nested");
    }
    if (targetQuery.getSelect() == null) {
      throw ErrorFactory.create(ErrorSource.STMT, "EXPLAIN supports only SELECT queries");
    }
    // Local plans exist only when an exec model is in the data access chain.
    if (!ExecModel.chainContainsExecModel(dataAccess)) {
      throw ErrorFactory.create(ErrorSource.STMT, "EXPLAIN describes only client-side execution plan for the SELECT query. It is not supported by this driver configuration. If your database supports EXPLAIN natively, set QueryPassThrough=true to pass the statement directly to the data source.");
    }
    String fileName = ((SqlExplainStatement)parsed).getSetting("FileName");
    if (!StringUtil2.isNullOrEmpty(fileName)) {
      getLogger().log(8192, "writing EXPLAIN statement result to the file " + fileName);
    }
    // Only the target query is prepared and executed, never the EXPLAIN wrapper.
    prepareQuery(targetQuery);
    IDataStatement statement = createStatement(dataAccess, new SQLQuery(targetQuery, getParameters()));
    boolean explainEnabled = ExplainSupport.enableExplain((SqlExplainStatement)parsed, statement);
    IResultSet resultSet = null;
    try
    {
      resultSet = dataAccess.executeQuery(statement, this.parameters, getExecuteOptions());
    }
    catch (Exception e)
    {
      // Execution errors are propagated in analyze mode or when explain is not enabled; otherwise the plan is still returned.
      if (ExplainSupport.isAnalyzeMode(statement) || !explainEnabled) {
        throw e;
      }
    }
    finally
    {
      // Runs even after a swallowed failure, so replaceWithExplainResult can receive a null result
      // set. When the exception is rethrown, the replaced result is discarded.
      if (explainEnabled) {
        resultSet = ExplainSupport.replaceWithExplainResult(statement, resultSet);
      }
    }
    return resultSet;
  }
}
