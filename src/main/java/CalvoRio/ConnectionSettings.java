package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IDataAccess;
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

   // The data access the engine reaches this connection's tables through, and the column
   // metadata read from it.
   private IDataAccess defaultDataAccess;

   /**
    * The top of the data-access chain, normally the engine itself; null until set.
    */
   public IDataAccess getDefaultDataAccess() {
      return this.defaultDataAccess;
   }

   public void setDefaultDataAccess(IDataAccess defaultDataAccess) {
      this.defaultDataAccess = defaultDataAccess;
   }

   /**
    * The columns of one table, as the default data access reports them.
    */
   public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
      return this.defaultDataAccess.getColumns(catalog, schema, table, null);
   }
}
