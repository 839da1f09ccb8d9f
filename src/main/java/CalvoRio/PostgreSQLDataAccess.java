package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.IDataConnection;
import cdata.sql.PostgreSQLDialect;
import cdata.sql.RebuildOptions;
import cdata.sql.SchemaInfo;
import cdata.sql.SqlTable;

import java.sql.Statement;
import java.util.HashMap;

/**
 * A PostgreSQL server through its JDBC driver (org.postgresql.Driver), its SQL written by
 * PostgreSQLDialect. The connection's database is the catalog and holds the schemas; the identity of
 * the last insert is lastval(), the value a serial column last took in this session. Procedures are
 * called with CALL when the URL sets escapeSyntaxCallMode=callIfNoReturn.
 */
public class PostgreSQLDataAccess extends AbstractRealDbAccess {
   public static final String DRIVER_CLASS = "org.postgresql.Driver";

   public PostgreSQLDataAccess(IDataConnection connection) {
      super(connection);
      this.maxIdentifierLength = 63;
   }

   @Override
   public String getProviderName() {
      return "PostgreSQL";
   }

   @Override
   public String getDataAccessName() {
      return POSTGRESQL_DATA_ACCESS_NAME;
   }

   /**
    * jdbc:postgresql://server:port/database, procedures called with CALL.
    */
   @Override
   protected String buildConnectionString(HashMap<String, String> properties) throws Exception {
      String url = buildServerConnectionString("jdbc:postgresql://", properties, true);
      return url + (url.indexOf('?') < 0 ? '?' : '&') + "escapeSyntaxCallMode=callIfNoReturn";
   }

   @Override
   protected DriverHandler createDriver(String providerName, String connectionString, HashMap<String, String> properties) throws Exception {
      return new DriverHandler(StringUtils.defaultIfEmpty(providerName, DRIVER_CLASS), new PostgreSQLDialect(), RebuildOptions.PostgreSQL, null);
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
      return "SELECT lastval()";
   }

   /**
    * An empty table named as destTable with srcTable's columns, defaults, constraints and indexes.
    */
   @Override
   public SqlTable createTempTable(SqlTable srcTable, SqlTable destTable, boolean copyStructure, TransferOptions options) throws Exception {
      try (Statement create = getNativeConnection().createStatement()) {
         create.executeUpdate("CREATE TABLE " + buildTableSql(destTable) + " (LIKE " + buildTableSql(srcTable) + " INCLUDING ALL)");
      }
      return destTable;
   }
}
