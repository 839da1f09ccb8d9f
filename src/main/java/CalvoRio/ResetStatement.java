package CalvoRio;

import cdata.sql.IResultSet;

/**
 * RESET: the data access drops what it keeps for the connection; no rows are counted.
 */
public class ResetStatement extends StatementBase {
  @Override
  public IResultSet executeStatement() throws Exception {
    getDataAccess().reset();
    return new UpdateResult(0, null);
  }
}
