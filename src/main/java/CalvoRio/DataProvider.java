package CalvoRio;

import cdata.sql.Dialect;
import cdata.sql.IDataAccess;

/**
 * The source a connection's statements are sent to, as the statement layer sees it: the data
 * access that runs them and the SQL dialect they are written in.
 */
public class DataProvider {
  private final PropertySource connection;

  public DataProvider(PropertySource connection) {
    this.connection = connection;
  }

  /**
   * The top of the connection's data-access chain.
   */
  public IDataAccess getDataAccess() {
    return this.connection.getDefaultDataAccess();
  }

  /**
   * The dialect set in the connection's options (null for the engine's own SQL).
   */
  public Dialect getSqlDialect() {
    return this.connection.getDialect();
  }
}
