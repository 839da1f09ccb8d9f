/*
 * Connects to a SQLite database file over JDBC, building the URL from the database property and
 * choosing the driver class and SQLite dialect. Catalogs and schemas come from the open
 * connection's DatabaseMetaData, while primary and foreign keys go to SQLite-specific readers that
 * take only the table name. A temporary table is made by copying the source table's stored CREATE
 * TABLE text under a new name. Insert identities are read with a fixed query rather than from
 * column metadata.
 */
package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.ForeignKeyInfo;
import cdata.sql.IDataConnection;
import cdata.sql.PrimaryKeyInfo;
import cdata.sql.RebuildOptions;
import cdata.sql.SchemaInfo;
import cdata.sql.SqlTable;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

/**
 * A SQLite database file through the xerial JDBC driver (org.sqlite.JDBC). Keys are read from
 * SQLite's pragmas, and the identity of the last insert is last_insert_rowid().
 */
public class SQLiteDataAccess extends AbstractRealDbAccess {
   /**
    * Used as the driver class whenever createDriver receives an empty provider name.
    */
   public static final String DRIVER_CLASS = "org.sqlite.JDBC";

   public SQLiteDataAccess(IDataConnection connection) {
      super(connection);
   }

   @Override
   public String getProviderName() {
      return "SQLite";
   }

   @Override
   public String getDataAccessName() {
      return SQLITE_DATA_ACCESS_NAME;
   }

   /**
    * jdbc:sqlite: followed by the database property, the path of the database file.
    */
   @Override
   protected String buildConnectionString(HashMap<String, String> properties) throws Exception {
      String database = properties.get("database");
      // A missing or empty database property fails here, before any connection is attempted.
      if (StringUtils.isEmpty(database)) {
         throw createException(ErrorMessages.databaseNameMissingMessage);
      }
      return "jdbc:sqlite:" + database;
   }

   @Override
   protected DriverHandler createDriver(String providerName, String connectionString, HashMap<String, String> properties) throws Exception {
      // A non-empty provider name replaces the default driver class; for example, an empty name
      // gives org.sqlite.JDBC.
      return new DriverHandler(StringUtils.defaultIfEmpty(providerName, DRIVER_CLASS), new SqliteDialect(), RebuildOptions.SQLite, null);
   }

   @Override
   protected QueryModifier createQueryModifier() {
      return null;
   }

   @Override
   public CatalogInfo[] getCatalogs() throws Exception {
      // The connection must be open before its metadata can be read, so this precedes
      // getNativeConnection.
      ensureOpen();
      DatabaseMetaData meta = getNativeConnection().getMetaData();
      return readCatalogs(new ResultSetReader(meta.getCatalogs()));
   }

   @Override
   public SchemaInfo[] getSchemas(String catalogName) throws Exception {
      ensureOpen();
      DatabaseMetaData meta = getNativeConnection().getMetaData();
      return readSchemas(new ResultSetReader(meta.getSchemas()), catalogName);
   }

   @Override
   public PrimaryKeyInfo[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
      // Catalog and schema are not passed on; keys are looked up by table name alone.
      return readSqlitePrimaryKeys(tableName);
   }

   @Override
   public ForeignKeyInfo[] getForeignKeys(String catalogName, String schemaName, String tableName, int flag) throws Exception {
      return readSqliteForeignKeys(tableName, flag);
   }

   /**
    * An empty table named as destTable with srcTable's columns and keys: srcTable's CREATE TABLE
    * text, as sqlite_master keeps it, under the new name.
    */
   @Override
   public SqlTable createTempTable(SqlTable srcTable, SqlTable destTable, boolean copyStructure, TransferOptions options) throws Exception {
      try (PreparedStatement read = getNativeConnection().prepareStatement("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?");
            Statement create = getNativeConnection().createStatement()) {
         read.setString(1, srcTable.getName());
         ResultSet rs = read.executeQuery();
         // No matching sqlite_master row means the source table does not exist, so an error naming
         // it is raised.
         if (!rs.next()) {
            throw ErrorMessages.createException(ErrorMessages.createTableInfoFailedMessage, srcTable.getName());
         }
         String sql = rs.getString(1);
         // Cutting at the first '(' drops the original CREATE TABLE prefix and keeps the column
         // and constraint list; for example, "CREATE TABLE t (a INT)" becomes "(a INT)".
         create.executeUpdate("CREATE TABLE " + buildTableSql(destTable) + " " + sql.substring(sql.indexOf('(')));
      }
      return destTable;
   }

   @Override
   protected String getIdentityValueSql(String columnName, String catalog, String schema, String tableName) {
      // last_insert_rowid() reports the connection's most recent insert, so the column and table
      // arguments are not needed.
      return "SELECT last_insert_rowid()";
   }
}
