/*
 * Runs the shared real-database access tests against SQLite, each test on a new database file in
 * its own JUnit temporary folder. It also checks connecting and reconnecting, and loading the
 * driver through an isolated class loader from a provider path. It checks reading tables, columns,
 * keys and indexes back, binding parameters by type, streaming bytes into a BLOB, the data-type
 * table, and reading the driver's schema table. Each test uses the base test's access object and
 * its run and first helpers. Each also needs a table t, with id and name columns, to exist when
 * the test starts.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.ColumnInfo;
import cdata.sql.ForeignKeyInfo;
import cdata.sql.IResultSet;
import cdata.sql.IndexInfo;
import cdata.sql.PrimaryKeyInfo;
import cdata.sql.QueryParameter;
import cdata.sql.SchemaInfo;
import cdata.sql.SqlTable;
import cdata.sql.TableInfo;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SQLiteDataAccessTest extends AbstractRealDbAccessTest {
   @TempDir
   Path dir;

   /**
    * The base test gets a double-quote string, the keyword AUTOINCREMENT and null; the
    * SQLite-specific parts of the shared tests depend on these.
    */
   SQLiteDataAccessTest() {
      super("\"", "AUTOINCREMENT", null);
   }

   @Override
   protected AbstractRealDbAccess create() {
      // Each test gets its own t.db inside its own temporary folder, so no data carries over
      // between tests. SQLite creates the file on first connection.
      return create("jdbc:sqlite:" + dir.resolve("t.db"));
   }

   /**
    * The access object is built from a raw property table holding only the driver class name and
    * the JDBC URL, with null as the second options argument.
    */
   private static SQLiteDataAccess create(String connectionString) {
      Hashtable properties = new Hashtable();
      properties.put("providername", "org.sqlite.JDBC");
      properties.put("connectionstring", connectionString);
      return new SQLiteDataAccess(new CsvConnectionOptions(properties, null));
   }

   @Test
   void connectsTestsAndReconnects() throws Exception {
      access.testConnection();
      access.disconnect();
      // After disconnect the native connection is gone, not merely closed, so connect must open a
      // new one.
      assertNull(access.getNativeConnection());
      access.connect();
      assertFalse(access.getNativeConnection().isClosed());

      // SQLite does not create missing parent folders, so a file under a folder that does not
      // exist cannot be opened. testConnection reports this as a ConnectionTestException.
      SQLiteDataAccess missing = create("jdbc:sqlite:" + dir.resolve("no/such/folder/t.db"));
      assertThrows(ConnectionTestException.class, missing::testConnection);
   }

   @Test
   void loadsTheDriverFromTheProviderPath() throws Exception {
      Hashtable properties = new Hashtable();
      // The provider path is the jar or folder from which this test run loaded the SQLite driver
      // class, and no providername is set.
      properties.put("providerpath", Path.of(org.sqlite.JDBC.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString());
      properties.put("connectionstring", "jdbc:sqlite:" + dir.resolve("p.db"));
      SQLiteDataAccess isolated = new SQLiteDataAccess(new CsvConnectionOptions(properties, null));
      isolated.connect();
      // The connection's class came from an IsolatedClassLoader, so the driver was loaded through
      // the given path.
      assertTrue(isolated.getNativeConnection().getClass().getClassLoader() instanceof IsolatedClassLoader);
      isolated.disconnect();
   }

   @Test
   void readsWhatSqliteHolds() throws Exception {
      // u.tid references t.id, which gives one foreign key that both tables can report.
      run("CREATE TABLE u (uid INTEGER PRIMARY KEY, tid INTEGER REFERENCES t (id))");
      run("CREATE INDEX ix_name ON t (name)");

      // With every filter null, exactly the two tables t and u are listed, with t first and typed
      // TABLE.
      TableInfo[] tables = access.getTables(null, null, null, null);
      assertEquals(2, tables.length);
      assertEquals("t", tables[0].getTableName());
      assertEquals("TABLE", tables[0].getTableType());

      ColumnInfo[] columns = access.getColumns(null, null, "t", null);
      assertEquals("id", columns[0].getColumnName());
      assertEquals(Types.INTEGER, columns[0].getDataType());
      assertTrue(columns[0].getIsKey());
      assertEquals(Types.VARCHAR, columns[1].getDataType());
      assertFalse(columns[1].getIsKey());

      PrimaryKeyInfo[] keys = access.getPrimaryKeys(null, null, "t");
      assertEquals(1, keys.length);
      assertEquals("id", keys[0].getColumnName());
      assertEquals(1, keys[0].getKeySeq());

      // The last argument picks the side. 1 gives the keys u imports and 2 the keys t exports, and
      // both describe the same u.tid -> t.id link. u exports nothing.
      ForeignKeyInfo imported = access.getForeignKeys(null, null, "u", 1)[0];
      ForeignKeyInfo exported = access.getForeignKeys(null, null, "t", 2)[0];
      for (ForeignKeyInfo key : new ForeignKeyInfo[] { imported, exported }) {
         assertEquals("u.tid -> t.id", key.getFkTableName() + "." + key.getFkColumnName() + " -> " + key.getPkTableName() + "." + key.getPkColumnName());
      }
      assertEquals(0, access.getForeignKeys(null, null, "u", 2).length);

      // The first index reported for t is ix_name, created above on the single column name and not
      // unique.
      IndexInfo index = access.getIndexes(null, null, "t")[0];
      assertEquals("ix_name", index.getIndexName());
      assertEquals("name", index.getColumnName());
      assertFalse(index.getIsUnique());
   }

   @Test
   void bindsParametersByTheirType() throws Exception {
      run("INSERT INTO t (id, name) VALUES (1, 'a')");
      // Every value is passed as a string, and the type code decides the binding: typeof shows
      // INTEGER bound as an integer and DOUBLE as a real.
      assertEquals("a", first("SELECT name FROM t WHERE id = ?", new QueryParameter("id", Types.INTEGER, "1")));
      assertEquals("integer", first("SELECT typeof(?)", new QueryParameter("p", Types.INTEGER, "1")));
      assertEquals("real", first("SELECT typeof(?)", new QueryParameter("p", Types.DOUBLE, "1.5")));

      // SQLite's own error text comes through in the SQLException message.
      SQLException error = assertThrows(SQLException.class, () -> run("SELECT * FROM missing"));
      assertTrue(error.getMessage().contains("no such table: missing"), error.getMessage());
   }

   /**
    * Row by row, a stream goes into a BLOB as its bytes.
    */
   @Test
   void transfersAStreamIntoABlobRowByRow() throws Exception {
      run("CREATE TABLE s (id INTEGER PRIMARY KEY, data BLOB)");
      // The data column is declared LONGVARBINARY, and its row value is an InputStream rather than
      // a byte array.
      ColumnInfo[] columns = { new ColumnInfo("id", Types.INTEGER, 0), new ColumnInfo("data", Types.LONGVARBINARY, 0) };
      Vector<List<Object>> rows = new Vector<>(List.of(List.of(1, new ByteArrayInputStream(new byte[] { 1, 2, 3 }))));
      TransferOptions options = new TransferOptions();
      // incrementalMode is switched on for this transfer into table s, which is built by name
      // alone.
      options.incrementalMode = true;
      access.transferResultSet(ResultSetFactory.create(columns, rows, 0), SqlTable.createBuilder(null, null, "s").build(), options);
      // The hex of bytes 1, 2, 3 is 010203, so the stream's bytes were stored unchanged.
      assertEquals("010203", first("SELECT hex(data) FROM s"));
   }

   @Test
   void listsAndPicksDataTypes() throws Exception {
      // sys_datatypes is queried like a table. Its first row is VARCHAR, with 4000 in its third
      // column, and there are 14 rows in all.
      IResultSet types = run("SELECT * FROM sys_datatypes");
      assertTrue(types.next());
      assertEquals("VARCHAR", types.getValue(0));
      assertEquals(4000, types.getValue(2, Types.INTEGER));
      int count = 1;
      while (types.next()) {
         count++;
      }
      assertEquals(14, count);

      // findDataType matches a name, three numbers and a flag to a listed type. JSON comes back as
      // VARCHAR, INTEGER with the flag true as BIGINT, and DECIMAL keeps its name.
      assertEquals("VARCHAR", access.findDataType("JSON", 100, 0, 0, false).typeName);
      assertEquals("BIGINT", access.findDataType("INTEGER", -1, 10, 0, true).typeName);
      assertEquals("DECIMAL", access.findDataType("DECIMAL", -1, 10, 2, false).typeName);
   }

   @Test
   void readsTheSchemasOfTheDriversSchemaTable() throws Exception {
      // The schema table is created by hand, using the SchemaName and CatalogName columns that
      // readDriverSchemas reads.
      run("CREATE TABLE sys_schemas (SchemaName VARCHAR(10), CatalogName VARCHAR(10))");
      run("INSERT INTO sys_schemas VALUES ('s1', 'c1'), ('s2', 'c2')");
      // Only rows whose CatalogName equals the argument come back, so c2 yields the single schema
      // s2.
      SchemaInfo[] schemas = access.readDriverSchemas("c2");
      assertEquals(1, schemas.length);
      assertEquals("s2", schemas[0].getSchemaName());
      assertEquals("c2", schemas[0].getCatalogName());
   }
}
