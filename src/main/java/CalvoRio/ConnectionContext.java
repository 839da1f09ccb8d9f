package CalvoRio;

import cdata.sql.DbOptions;

/**
 * A connection whose whole property list can be read, so a data access can rebuild it
 * (AbstractRealDbAccess turns it into a connection string and a CsvConnectionOptions).
 */
public abstract class ConnectionContext extends ConnectionSettings {
   public abstract String[] listConnectionPropertyNames();

   /**
    * Reads the QueryPassthrough property, or, when it is unset, the property the provider names
    * under DbOptions.QueryPassthroughAlternativeName; false when neither is set.
    */
   public boolean isQueryPassthrough() {
      String value = getConnectionProperty("QueryPassthrough");
      String alternative = getOption(DbOptions.QueryPassthroughAlternativeName, (String) null);
      if (value == null && alternative != null) {
         value = getConnectionProperty(alternative);
      }
      return StringUtil2.parseBoolean(value, false);
   }
}
