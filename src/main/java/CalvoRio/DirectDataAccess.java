package CalvoRio;

/**
 * The provider's local schema as a data access: every call goes to the schema, which runs the
 * SELECTs of the statements on its tables.
 */
public class DirectDataAccess extends DataAccessHandle {

   public DirectDataAccess(PropertySource connection, SchemaManager schema) {
      super(connection instanceof ConnectionSettings ? (ConnectionSettings) connection : null, schema);
   }
}
