package CalvoRio;

/**
 * A connection whose whole property list can be read, so a data access can rebuild it
 * (AbstractRealDbAccess turns it into a connection string and a CsvConnectionOptions).
 */
public abstract class ConnectionContext extends ConnectionSettings {
   public abstract String[] listConnectionPropertyNames();
}
