package CalvoRio;

import cdata.sql.SqlParser;

/**
 * Makes the statement for SQL text or a parsed statement. StatementFactory is the built-in one; a
 * connection may set another under DbOptions.StatementFactory, which the factory asks first (a
 * null answer leaves the statement to the factory).
 */
public interface StatementCreator {
  /**
   * The statement for the text: mode 1 is query text, mode 4 a stored procedure call.
   */
  StatementBase createStatement(PropertySource model, int mode, String sql) throws Exception;

  /**
   * The statement for one parsed statement.
   */
  StatementBase createStatement(PropertySource model, SqlParser p) throws Exception;

  /**
   * The statement for one parsed statement, as the command the bulk table manager runs.
   */
  default QueryCommand createCommand(PropertySource model, SqlParser p) throws Exception {
    return createStatement(model, p);
  }
}
