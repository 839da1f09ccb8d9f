package CalvoRio;

import cdata.sql.IResultSet;

/**
 * COMMIT where the provider takes no transaction statements (SupportTransaction off): the data
 * access commits its transaction; no rows are counted.
 */
public class CommitStatement extends StatementBase {
  @Override
  public IResultSet executeStatement() throws Exception {
    getDataAccess().commitTransaction();
    return new UpdateResult(0, null);
  }
}
