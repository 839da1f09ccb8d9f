package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.ColumnInfo;
import cdata.sql.ForeignKeyInfo;
import cdata.sql.IResultSet;
import cdata.sql.IndexInfo;
import cdata.sql.PrimaryKeyInfo;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;
import cdata.sql.TableInfo;

import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SQLiteDataAccessTest {
   @TempDir
   Path dir;

   private SQLiteDataAccess access;

   @BeforeEach
   void open() throws Exception {
      access = create("jdbc:sqlite:" + dir.resolve("t.db"));
      access.connect();
      run("CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT)");
   }

   @AfterEach
   void close() throws Exception {
      access.disconnect();
   }

   private static SQLiteDataAccess create(String connectionString) {
      Hashtable properties = new Hashtable();
      properties.put("providername", "org.sqlite.JDBC");
      properties.put("connectionstring", connectionString);
      return new SQLiteDataAccess(new CsvConnectionOptions(properties, null));
   }

   private IResultSet run(String sql, QueryParameter... parameters) throws Exception {
      QueryParameterCollection collection = new QueryParameterCollection();
      for (QueryParameter parameter : parameters) {
         collection.add(parameter);
      }
      return access.executeQuery(access.createStatement(new SQLQuery(SqlParser.Parse(sql), 1)), collection, 0);
   }

   private Object first(String sql, QueryParameter... parameters) throws Exception {
      IResultSet rs = run(sql, parameters);
      try {
         assertTrue(rs.next());
         return rs.getValue(0);
      } finally {
         rs.close();
      }
   }

   @Test
   void connectsTestsAndReconnects() throws Exception {
      access.testConnection();
      access.disconnect();
      assertNull(access.getNativeConnection());
      access.connect();
      assertFalse(access.getNativeConnection().isClosed());

      SQLiteDataAccess missing = create("jdbc:sqlite:" + dir.resolve("no/such/folder/t.db"));
      assertThrows(ConnectionTestException.class, missing::testConnection);
   }

   @Test
   void loadsTheDriverFromTheProviderPath() throws Exception {
      Hashtable properties = new Hashtable();
      properties.put("providerpath", Path.of(org.sqlite.JDBC.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString());
      properties.put("connectionstring", "jdbc:sqlite:" + dir.resolve("p.db"));
      SQLiteDataAccess isolated = new SQLiteDataAccess(new CsvConnectionOptions(properties, null));
      isolated.connect();
      assertTrue(isolated.getNativeConnection().getClass().getClassLoader() instanceof IsolatedClassLoader);
      isolated.disconnect();
   }

   @Test
   void readsWhatSqliteHolds() throws Exception {
      run("CREATE TABLE u (uid INTEGER PRIMARY KEY, tid INTEGER REFERENCES t (id))");
      run("CREATE INDEX ix_name ON t (name)");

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

      ForeignKeyInfo imported = access.getForeignKeys(null, null, "u", 1)[0];
      ForeignKeyInfo exported = access.getForeignKeys(null, null, "t", 2)[0];
      for (ForeignKeyInfo key : new ForeignKeyInfo[] { imported, exported }) {
         assertEquals("u.tid -> t.id", key.getFkTableName() + "." + key.getFkColumnName() + " -> " + key.getPkTableName() + "." + key.getPkColumnName());
      }
      assertEquals(0, access.getForeignKeys(null, null, "u", 2).length);

      IndexInfo index = access.getIndexes(null, null, "t")[0];
      assertEquals("ix_name", index.getIndexName());
      assertEquals("name", index.getColumnName());
      assertFalse(index.getIsUnique());
   }

   @Test
   void bindsParametersByTheirType() throws Exception {
      run("INSERT INTO t (id, name) VALUES (1, 'a')");
      assertEquals("a", first("SELECT name FROM t WHERE id = ?", new QueryParameter("id", Types.INTEGER, "1")));
      assertEquals("integer", first("SELECT typeof(?)", new QueryParameter("p", Types.INTEGER, "1")));
      assertEquals("real", first("SELECT typeof(?)", new QueryParameter("p", Types.DOUBLE, "1.5")));

      SQLException error = assertThrows(SQLException.class, () -> run("SELECT * FROM missing"));
      assertTrue(error.getMessage().contains("no such table: missing"), error.getMessage());
   }

   @Test
   void reportsRowsAffectedAndTheLastIdentity() throws Exception {
      access.executeSqlWithPassThrough(new SQLQuery(SqlParser.Parse("CREATE TABLE s (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)"), 1), null, 0, 30, true);
      assertEquals(1, run("INSERT INTO s (name) VALUES (?)", new QueryParameter("n", Types.VARCHAR, "a")).getRowsAffected());
      assertEquals(1, run("INSERT INTO s (name) VALUES ('b')").getRowsAffected());
      assertEquals(2, ((Number) first("SELECT * FROM LAST")).intValue());

      assertEquals(2, run("UPDATE s SET name = 'c'").getRowsAffected());
      assertEquals(1, run("DELETE FROM s WHERE id = 1").getRowsAffected());
   }

   @Test
   void rollsBackAndCommits() throws Exception {
      access.setAutoCommit(false);
      run("INSERT INTO t (name) VALUES ('a')");
      access.rollbackTransaction();
      assertEquals(0, ((Number) first("SELECT COUNT(*) FROM t")).intValue());
      run("INSERT INTO t (name) VALUES ('a')");
      access.commitTransaction();
      assertEquals(1, ((Number) first("SELECT COUNT(*) FROM t")).intValue());

      access.setIsolationLevel(AbstractRealDbAccess.ISOLATION_READ_UNCOMMITTED);
      assertEquals(java.sql.Connection.TRANSACTION_READ_UNCOMMITTED, access.getNativeConnection().getTransactionIsolation());
      assertEquals(AbstractRealDbAccess.ISOLATION_READ_UNCOMMITTED, access.getIsolationLevel());
      access.setIsolationLevel(AbstractRealDbAccess.ISOLATION_SERIALIZABLE);
      assertEquals(java.sql.Connection.TRANSACTION_SERIALIZABLE, access.getNativeConnection().getTransactionIsolation());
      assertEquals(AbstractRealDbAccess.ISOLATION_SERIALIZABLE, access.getIsolationLevel());
   }

   @Test
   void listsAndPicksDataTypes() throws Exception {
      IResultSet types = run("SELECT * FROM sys_datatypes");
      assertTrue(types.next());
      assertEquals("VARCHAR", types.getValue(0));
      assertEquals(4000, types.getValue(2, Types.INTEGER));
      int count = 1;
      while (types.next()) {
         count++;
      }
      assertEquals(14, count);

      assertEquals("VARCHAR", access.findDataType("JSON", 100, 0, 0, false).typeName);
      assertEquals("BIGINT", access.findDataType("INTEGER", -1, 10, 0, true).typeName);
      assertEquals("DECIMAL", access.findDataType("DECIMAL", -1, 10, 2, false).typeName);
   }
}
