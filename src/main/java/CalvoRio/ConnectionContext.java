package CalvoRio;

/**
 * A connection whose whole property list can be read, so a data access can rebuild it
 * (AbstractRealDbAccess turns it into a connection string and a CsvConnectionOptions).
 */
public abstract class ConnectionContext extends ConnectionSettings {
   /**
    * Reads the QueryPassthrough property, or, when it is unset, the property the provider names
    * under DbOptions.QueryPassthroughAlternativeName; false when neither is set.
    */
   public boolean isQueryPassthrough() {
      String value = getConnectionProperty("QueryPassthrough");
      String alternative = getOption(cdata.sql.DbOptions.QueryPassthroughAlternativeName, (String) null);
      if (value == null && alternative != null) {
         value = getConnectionProperty(alternative);
      }
      return StringUtil2.parseBoolean(value, false);
   }

   public abstract String[] listConnectionPropertyNames();
}
