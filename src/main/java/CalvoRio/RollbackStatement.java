package CalvoRio;

import cdata.sql.IResultSet;

/**
 * ROLLBACK where the provider takes no transaction statements (SupportTransaction off): the data
 * access rolls its transaction back; no rows are counted.
 */
public class RollbackStatement extends StatementBase {
  @Override
  public IResultSet executeStatement() throws Exception {
    getDataAccess().rollbackTransaction();
    return new UpdateResult(0, null);
  }
}
