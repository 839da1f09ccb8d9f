package CalvoRio;

import cdata.sql.ErrorSource;
import cdata.sql.IDataAccess;
import cdata.sql.IDataConnection;
import cdata.sql.IFunction;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A data source defined by a name and its connection properties. Each connection gets the
 * properties, the registered values and the request's properties (later ones win), reads any
 * property it lacks from the parent connection (null for none), and runs its statements through
 * the engine over the real database the providername names: SQLite, PostgreSQL or MariaDB.
 */
class DataSourceDefinition extends AbstractDataSource {
   private final IDataConnection parent;
   private final String name;
   private final DataSourceParams params;
   private final Hashtable<String, String> values = new Hashtable<String, String>();
   private final List<IFunction> functions = new ArrayList<IFunction>();

   public DataSourceDefinition(IDataConnection parent, String name, DataSourceParams params) {
      this.parent = parent;
      this.name = name;
      this.params = params;
   }

   public String getName() {
      return name;
   }

   /**
    * Loads the provider's JDBC driver, so a source whose driver is missing fails here.
    */
   @Override
   public void initialize() throws Exception {
      try {
         Class.forName(params.get("providername"));
      } catch (Exception e) {
         throw ErrorFactory.create(ErrorSource.CORE, e, "The provider [{0}] of the data source [{1}] cannot be loaded.", new Object[] { params.get("providername"), name });
      }
   }

   @Override
   public DataConnection connect(ConnectionRequest request) throws Exception {
      Hashtable<String, String> properties = new Hashtable<String, String>(params);
      properties.putAll(values);
      if (request != null && request.getProperties() != null)
         properties.putAll(request.getProperties());
      DataConnection connection = new DataConnection(properties, parent);
      for (IFunction function : functions)
         connection.registerFunction(function);
      ExecModel engine = new ExecModel(connection, openSource(connection, properties.get("providername")));
      connection.setDefaultDataAccess(engine);
      engine.connect();
      return connection;
   }

   @Override
   public void register(String name, DataValue value) {
      values.put(name, String.valueOf(value.getValue()));
   }

   @Override
   public void addFunction(IFunction func) {
      functions.add(func);
   }

   private IDataAccess openSource(DataConnection connection, String provider) throws Exception {
      if (SQLiteDataAccess.DRIVER_CLASS.equals(provider))
         return new SQLiteDataAccess(connection);
      if (PostgreSQLDataAccess.DRIVER_CLASS.equals(provider))
         return new PostgreSQLDataAccess(connection);
      if (MariaDBDataAccess.DRIVER_CLASS.equals(provider))
         return new MariaDBDataAccess(connection);
      throw ErrorFactory.create(ErrorSource.CORE, "The data source [{0}] names no known provider: [{1}].", new Object[] { name, provider });
   }
}
