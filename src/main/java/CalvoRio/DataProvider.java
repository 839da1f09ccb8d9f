package CalvoRio;

import cdata.sql.Dialect;
import cdata.sql.IDataAccess;

/**
 * The source a connection's statements are sent to, as the statement layer sees it: its local
 * store of bulk tables (staging tables and the results table) and the SQL dialect statements are
 * written in.
 */
public class DataProvider {
  private final PropertySource connection;
  private MemoryBulkDataAccess store;

  public DataProvider(PropertySource connection) {
    this.connection = connection;
  }

  /**
   * The provider's local store, made on first use: the bulk tables live there, never in the
   * source, so dropping a staging table cannot drop the source's table of the same name.
   */
  public synchronized IDataAccess getDataAccess() {
    if (this.store == null)
      this.store = new MemoryBulkDataAccess(this.connection);
    return this.store;
  }

  /**
   * The local store as the schema the statements on "#TEMP" tables change.
   */
  public SchemaManager getSchemaManager() {
    return (SchemaManager) getDataAccess();
  }

  /**
   * The dialect set in the connection's options (null for the engine's own SQL).
   */
  public Dialect getSqlDialect() {
    return this.connection.getDialect();
  }
}
