/*
 * Runs one parsed query through a data access object and keeps the statement and result set it
 * creates, so that close can release them. close shuts the result set before the statement, skips
 * either one if it was never created, and ignores errors from both.
 */
package CalvoRio;

import cdata.sql.IDataAccess;
import cdata.sql.IDataStatement;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;

public class QueryExecutor {
  private final SqlParser parser;
  private final QueryParameterCollection parameters;
  private IDataStatement statement;
  private IResultSet resultSet;

  public QueryExecutor(SqlParser parser, QueryParameterCollection parameters) {
    this.parser = parser;
    this.parameters = parameters;
  }

  public IResultSet execute(IDataAccess access) throws Exception {
    statement = access.createStatement(new SQLQuery(parser, AbstractDriverAccess.COMMAND_TYPE_1));
    resultSet = access.executeQuery(statement, parameters, 0);
    return resultSet;
  }

  public void close() {
    if (resultSet != null) {
      try {
        resultSet.close();
      } catch (Exception e) {
      }
    }

    if (statement != null) {
      try {
        statement.close();
      } catch (Exception e) {
      }
    }
  }
}
