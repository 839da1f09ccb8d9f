package cdata.sql;

import CalvoRio.ConnectionSettings;
import CalvoRio.DataAccessHandle;

/**
 * The base of the IDataAccess decorators: the engine's DataAccessHandle, which forwards every call
 * to the next data access, under the name the decorators use, with that access as field a.
 */
public class ProxyIDataAccess extends DataAccessHandle {
   protected final IDataAccess a;

   public ProxyIDataAccess(ConnectionSettings connection, IDataAccess a) {
      super(connection, a);
      this.a = a;
   }

   /**
    * Releases what the decorator holds of its own; disconnect calls it once the next access is
    * disconnected.
    */
   public void close() throws Exception {
   }

   @Override
   public void disconnect() throws Exception {
      super.disconnect();
      close();
   }
}
