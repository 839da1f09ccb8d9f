package CalvoRio;

import cdata.sql.IDataStatement;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;

/**
 * Plans a write statement on the engine once, so a batch can queue the same data statement with
 * each row's parameter values.
 */
public class StatementPlanner {
  private final ExecModel engine;

  public StatementPlanner(ExecModel engine) {
    this.engine = engine;
  }

  /**
   * The plan of the parsed statement, for the statements of that connection.
   */
  public Plan plan(ConnectionSettings connection, SqlParser query) throws Exception {
    return new Plan(this.engine.createStatement(new SQLQuery(query, AbstractDriverAccess.COMMAND_TYPE_1)));
  }

  /**
   * A planned statement: the data statement the engine made for it.
   */
  public static class Plan {
    private final IDataStatement queries;

    Plan(IDataStatement queries) {
      this.queries = queries;
    }

    public IDataStatement getQueries() {
      return this.queries;
    }
  }
}
