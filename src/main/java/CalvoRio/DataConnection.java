package CalvoRio;

import cdata.sql.IDataAccess;
import cdata.sql.IDataConnection;
import cdata.sql.ISupportClose;

import java.util.Hashtable;

/**
 * An open connection a data source hands out: its properties, and the engine over the source as
 * its data access. Closing it disconnects the engine.
 */
public class DataConnection extends CsvConnectionOptions implements ISupportClose {
   public DataConnection(Hashtable properties, IDataConnection parent) {
      super(properties, parent);
   }

   @Override
   public void close() throws Exception {
      IDataAccess access = getDefaultDataAccess();
      if (access != null)
         access.disconnect();
   }
}
