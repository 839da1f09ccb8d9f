package CalvoRio;

import cdata.sql.DbOptionBuilder;
import cdata.sql.DbOptions;
import cdata.sql.IDataAccess;
import cdata.sql.IDataConnection;

/**
 * The connection the engine and the data accesses read their properties and logger from.
 */
public abstract class ConnectionSettings implements IDataConnection, PropertySource {
   /**
    * Result options for the result sets a data access builds itself (sys_datatypes, the empty
    * identity result); none are set by default.
    */
   public int getResultOptions() {
      return 0;
   }

   /**
    * The options the provider sets for the connection (DbOptions), read through getDbOption.
    */
   private final DbOptionBuilder dbOptions = new DbOptionBuilder();
   /**
    * The data access the connection's statements run on; null until the driver sets it.
    */
   private IDataAccess defaultDataAccess;

   public DbOptionBuilder getDbOptions() {
      return this.dbOptions;
   }

   @Override
   public Object getDbOption(DbOptions option) {
      return this.dbOptions.getConfigAsObject(option);
   }

   @Override
   public IDataAccess getDefaultDataAccess() {
      return this.defaultDataAccess;
   }

   public void setDefaultDataAccess(IDataAccess dataAccess) {
      this.defaultDataAccess = dataAccess;
   }
}
