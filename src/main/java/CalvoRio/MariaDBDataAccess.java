package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.Dialect;
import cdata.sql.IDataConnection;
import cdata.sql.RebuildOptions;
import cdata.sql.SchemaInfo;
import cdata.sql.SqlTable;

import java.sql.Statement;
import java.util.HashMap;

/**
 * A MariaDB (or MySQL) server through the MariaDB JDBC driver (org.mariadb.jdbc.Driver). Its SQL is
 * the generic dialect written with `backquoted` identifiers. Each database is a catalog, with no
 * schemas; the identity of the last insert is LAST_INSERT_ID().
 */
public class MariaDBDataAccess extends AbstractRealDbAccess {
   public static final String DRIVER_CLASS = "org.mariadb.jdbc.Driver";

   public MariaDBDataAccess(IDataConnection connection) {
      super(connection);
      this.maxIdentifierLength = 64;
   }

   @Override
   public String getProviderName() {
      return "MariaDB";
   }

   @Override
   public String getDataAccessName() {
      return MARIADB_DATA_ACCESS_NAME;
   }

   /**
    * jdbc:mariadb://server:port/database; the driver reads the user and password as written, so
    * they cannot hold an ampersand.
    */
   @Override
   protected String buildConnectionString(HashMap<String, String> properties) throws Exception {
      return buildServerConnectionString("jdbc:mariadb://", properties, false);
   }

   /**
    * The generic dialect, its column definitions and ALTER actions written with the MySQL options.
    */
   @Override
   protected DriverHandler createDriver(String providerName, String connectionString, HashMap<String, String> properties) throws Exception {
      Dialect dialect = new Dialect() {
         @Override
         public RebuildOptions getRebuildOptions() {
            return RebuildOptions.MySQL;
         }
      };
      return new DriverHandler(StringUtils.defaultIfEmpty(providerName, DRIVER_CLASS), dialect, RebuildOptions.MySQL, null);
   }

   @Override
   protected QueryModifier createQueryModifier() {
      return null;
   }

   @Override
   public CatalogInfo[] getCatalogs() throws Exception {
      ensureOpen();
      return readCatalogs(new ResultSetReader(getNativeConnection().getMetaData().getCatalogs()));
   }

   @Override
   public SchemaInfo[] getSchemas(String catalogName) throws Exception {
      ensureOpen();
      return readSchemas(new ResultSetReader(getNativeConnection().getMetaData().getSchemas()), catalogName);
   }

   @Override
   protected String getIdentityValueSql(String columnName, String catalog, String schema, String tableName) {
      return "SELECT LAST_INSERT_ID()";
   }

   /**
    * An empty table named as destTable with srcTable's columns, keys and indexes.
    */
   @Override
   public SqlTable createTempTable(SqlTable srcTable, SqlTable destTable, boolean copyStructure, TransferOptions options) throws Exception {
      try (Statement create = getNativeConnection().createStatement()) {
         create.executeUpdate("CREATE TABLE " + buildTableSql(destTable) + " LIKE " + buildTableSql(srcTable));
      }
      return destTable;
   }
}
