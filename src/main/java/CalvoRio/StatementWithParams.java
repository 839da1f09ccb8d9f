package CalvoRio;

import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlParser;

/**
 * A parsed statement with the parameter values it is to run with, as a write statement builds
 * the query that finds the keys of the rows it changes.
 */
public class StatementWithParams {
  public final SqlParser statement;
  public final QueryParameterCollection parameters;

  public StatementWithParams(SqlParser statement, QueryParameterCollection parameters) {
    this.statement = statement;
    this.parameters = parameters;
  }
}
