package CalvoRio;

import cdata.sql.IDataConnection;

/**
 * The connection the engine and the data accesses read their properties and logger from.
 */
public abstract class ConnectionSettings implements IDataConnection {
   /**
    * Result options for the result sets a data access builds itself (sys_datatypes, the empty
    * identity result); none are set by default.
    */
   public int getResultOptions() {
      return 0;
   }

   /**
    * A connection property read as a boolean ("true" in any case is true); an unset or blank
    * property gives the default.
    */
   public boolean getBoolean(String name, boolean defaultValue) {
      String value = getConnectionProperty(name);
      if (value == null || value.trim().isEmpty()) {
         return defaultValue;
      }
      return Boolean.parseBoolean(value.trim());
   }
}
