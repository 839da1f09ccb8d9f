/*
 * Runs one set of access tests against a real database, with each subclass giving the access
 * through create and its SQL dialect through the constructor. open connects, drops any leftover t,
 * s and t_backup, and recreates t before every test. close turns auto-commit back on, drops the
 * same tables and disconnects. The tests reach the database through run and first, which parse the
 * SQL, wrap it in an SQLQuery with 1 and execute it with the collected parameters. Server-backed
 * subclasses build their connection with setting and server, and those skip the test through an
 * assumption when no port is configured.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import cdata.sql.ColumnInfo;
import cdata.sql.IDataStatement;
import cdata.sql.ILogger;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;

import java.sql.Connection;
import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of a real-database access run alike on each database: table t (id, name) is made anew
 * for every test.
 */
abstract class AbstractRealDbAccessTest {
   /**
    * Assigned by open before each test. It stays null when create aborts the test through a failed
    * assumption, which is why close checks it.
    */
   protected AbstractRealDbAccess access;

   /**
    * The access under test, not yet connected; a server's test is skipped when its settings are
    * not given.
    */
   protected abstract AbstractRealDbAccess create() throws Exception;

   /**
    * The identifier quote of the database's SQL; the keyword of an auto-increment column in its
    * CREATE TABLE; CREATE OR REPLACE PROCEDURE p(IN a, OUT or INOUT b) setting b to a + 1, or null
    * when it has no procedures.
    */
   private final String quote;
   private final String autoIncrement;
   /**
    * A null procedure makes callsAProcedureForItsOutValue skip instead of fail.
    */
   private final String procedure;

   AbstractRealDbAccessTest(String quote, String autoIncrement, String procedure) {
      this.quote = quote;
      this.autoIncrement = autoIncrement;
      this.procedure = procedure;
   }

   @BeforeEach
   void open() throws Exception {
      access = create();
      // The drops come before CREATE TABLE so that a table left behind by an aborted earlier run
      // cannot make the CREATE fail.
      access.connect();
      dropTables();
      run("CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT)");
   }

   @AfterEach
   void close() throws Exception {
      // A skipped server test has no access to close.
      if (access == null) {
         return;
      }
      // rollsBackAndCommits leaves auto-commit off, so it is turned back on before the drops so
      // they do not run inside that test's transaction.
      access.setAutoCommit(true);
      dropTables();
      access.disconnect();
   }

   private void dropTables() throws Exception {
      // Each drop passes true, which dropsATableThatIsGone shows is accepted for a table that does
      // not exist. This cleanup therefore works both on a fresh database and after a test that
      // created only some of these tables.
      access.dropTable(SqlTable.createBuilder(null, null, "t").build(), true);
      access.dropTable(SqlTable.createBuilder(null, null, "s").build(), true);
      access.dropTable(SqlTable.createBuilder(null, null, "t_backup").build(), true);
   }

   /**
    * The setting NAME of a server, from the system property prefix.name or else the environment
    * variable PREFIX_NAME.
    */
   static String setting(String prefix, String name) {
      // The system property wins and the environment variable is the fallback; with neither set
      // the result is null. Example: prefix db and name port look up db.port first, then DB_PORT.
      return System.getProperty(prefix + "." + name, System.getenv(prefix.toUpperCase() + "_" + name.toUpperCase()));
   }

   /**
    * The connection a host program hands in: server, port, database, user and password from the
    * settings with this prefix.
    */
   static ConnectionContext server(String prefix) {
      // Only the port is checked. Once it is set, the other four settings must be set too, because
      // a Hashtable rejects a null value in put.
      assumeTrue(setting(prefix, "port") != null, prefix.toUpperCase() + "_PORT is not set");
      Hashtable<String, String> properties = new Hashtable<>();
      for (String name : new String[] { "host", "port", "database", "user", "password" }) {
         // host is stored under the key server, and the other four names are stored as they are.
         properties.put(name.equals("host") ? "server" : name, setting(prefix, name));
      }
      // All three property methods work on the same table, so a property that the access sets is
      // returned by later gets.
      return new ConnectionContext() {
         @Override
         public String[] listConnectionPropertyNames() {
            return properties.keySet().toArray(new String[0]);
         }

         @Override
         public String getConnectionProperty(String name) {
            return properties.get(name);
         }

         @Override
         public void setConnectionProperty(String name, String value) {
            properties.put(name, value);
         }

         @Override
         public ILogger getLogger() {
            return null;
         }
      };
   }

   protected IResultSet run(String sql, QueryParameter... parameters) throws Exception {
      // Every call builds a new statement. The caller owns the returned result set, as first shows
      // by closing it.
      return access.executeQuery(access.createStatement(new SQLQuery(SqlParser.Parse(sql), 1)), collect(parameters), 0);
   }

   protected Object first(String sql, QueryParameter... parameters) throws Exception {
      IResultSet rs = run(sql, parameters);
      try {
         // The assertion requires at least one row, and only column 0 of the first row is
         // returned. The finally block closes the result even when the assertion fails.
         assertTrue(rs.next());
         return rs.getValue(0);
      } finally {
         rs.close();
      }
   }

   private static QueryParameterCollection collect(QueryParameter... parameters) {
      // Parameters keep the order they are given in. With no parameters the collection is empty,
      // which is what SQL without placeholders needs.
      QueryParameterCollection collection = new QueryParameterCollection();
      for (QueryParameter parameter : parameters) {
         collection.add(parameter);
      }
      return collection;
   }

   private int count() throws Exception {
      // The value is cast to Number rather than a fixed boxed class, so it works with whatever
      // numeric type the database returns for COUNT(*).
      return ((Number)first("SELECT COUNT(*) FROM t")).intValue();
   }

   @Test
   void batchesTheRebuiltInsert() throws Exception {
      SqlParser insert = SqlParser.Parse("INSERT INTO t (id, name) VALUES (@a, @b)");
      // buildSql turns the named @a and @b into positional ? markers and quotes every identifier.
      // The expected text uses double quotes, which are swapped for the dialect's quote; with a
      // backtick quote it becomes INSERT INTO `t` (`id`, `name`) VALUES (?, ?).
      assertEquals("INSERT INTO \"t\" (\"id\", \"name\") VALUES (?, ?)".replace("\"", quote), access.buildSql(insert.getStatement()));
      IDataStatement statement = access.createStatement(new SQLQuery(insert, 1));
      for (int i = 1; i <= 3; i++) {
         // Values go in as strings together with their JDBC type, for example "2" as INTEGER and
         // "n2" as VARCHAR. All three rows are queued on the one statement.
         access.addBatch(statement, insert, collect(new QueryParameter("@a", Types.INTEGER, "" + i), new QueryParameter("@b", Types.VARCHAR, "n" + i)));
      }
      // executeBatch takes no statement, so it runs the queued batch. Each of the three inserts
      // reports one row.
      assertArrayEquals(new int[] { 1, 1, 1 }, access.executeBatch());
      assertEquals("n3", first("SELECT name FROM t WHERE id = 3"));
   }

   @Test
   void reportsRowsAffectedAndTheLastIdentity() throws Exception {
      // The auto-increment keyword is appended to the key column, so inserts that leave out id get
      // generated ids 1 and 2.
      run("CREATE TABLE s (id INTEGER PRIMARY KEY " + autoIncrement + ", name TEXT)");
      // The first insert binds a positional ? and the second uses an inline literal; both must
      // report one affected row.
      assertEquals(1, run("INSERT INTO s (name) VALUES (?)", new QueryParameter("n", Types.VARCHAR, "a")).getRowsAffected());
      assertEquals(1, run("INSERT INTO s (name) VALUES ('b')").getRowsAffected());
      // LAST is queried like a table, and its first value must be the id generated by the most
      // recent insert, here 2.
      assertEquals(2, ((Number)first("SELECT * FROM LAST")).intValue());

      // The UPDATE has no WHERE, so it touches both rows. The DELETE then removes only id 1.
      assertEquals(2, run("UPDATE s SET name = 'c'").getRowsAffected());
      assertEquals(1, run("DELETE FROM s WHERE id = 1").getRowsAffected());
   }

   @Test
   void rollsBackAndCommits() throws Exception {
      // Each level is checked in both directions: on the JDBC connection against the java.sql
      // constant, and through getIsolationLevel against the access's own constant. Two different
      // levels are used so that a value left over from the default cannot pass.
      access.setIsolationLevel(AbstractRealDbAccess.ISOLATION_READ_UNCOMMITTED);
      assertEquals(Connection.TRANSACTION_READ_UNCOMMITTED, access.getNativeConnection().getTransactionIsolation());
      assertEquals(AbstractRealDbAccess.ISOLATION_READ_UNCOMMITTED, access.getIsolationLevel());
      access.setIsolationLevel(AbstractRealDbAccess.ISOLATION_SERIALIZABLE);
      assertEquals(Connection.TRANSACTION_SERIALIZABLE, access.getNativeConnection().getTransactionIsolation());
      assertEquals(AbstractRealDbAccess.ISOLATION_SERIALIZABLE, access.getIsolationLevel());

      // With auto-commit off the insert stays pending. Rollback leaves 0 rows, which lets the same
      // id 1 be inserted again, and commit then leaves 1 row.
      access.setAutoCommit(false);
      run("INSERT INTO t (id, name) VALUES (1, 'a')");
      access.rollbackTransaction();
      assertEquals(0, count());
      run("INSERT INTO t (id, name) VALUES (1, 'a')");
      access.commitTransaction();
      assertEquals(1, count());
   }

   @Test
   void callsAProcedureForItsOutValue() throws Exception {
      assumeTrue(procedure != null, "no procedures");
      // The procedure text is sent as given, and its CREATE OR REPLACE form lets it replace a p
      // left over from an earlier run.
      access.executeSqlWithPassThrough(new SQLQuery(SqlParser.Parse(procedure), 1), null, 0, 30, true);
      // The bare procedure name p is wrapped in an SQLQuery with 4 and given input a = 5. Its out
      // value comes back as column 0 of the first row: 5 + 1 = 6.
      IResultSet rs = access.executeQuery(access.createStatement(new SQLQuery(SqlParser.Parse("p"), 4)), collect(new QueryParameter("a", Types.INTEGER, "5")), 0);
      assertTrue(rs.next());
      assertEquals(6, ((Number)rs.getValue(0)).intValue());
      rs.close();
   }

   @Test
   void dropsATableThatIsGone() throws Exception {
      SqlTable t = SqlTable.createBuilder(null, null, "t").build();
      access.dropTable(t, true);
      // The second drop finds no table at all and must still succeed.
      access.dropTable(t, true);
      assertEquals(0, access.getTables(null, null, "t", null).length);
   }

   @Test
   void backsUpATableAndRestoresIt() throws Exception {
      run("INSERT INTO t (id, name) VALUES (1, 'a')");
      SqlTable t = SqlTable.createBuilder(null, null, "t").build();
      TableBackupRestorer restorer = new TableBackupRestorer(access, false, null);
      // backup copies the row into t_backup, as the next query shows. It must also take t itself
      // out of the way, because the CREATE TABLE t that follows has no IF NOT EXISTS and would
      // otherwise fail.
      restorer.backup(t, new TransferOptions());
      assertEquals("a", first("SELECT name FROM t_backup WHERE id = 1"));
      run("CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT)");
      // restore brings the backed-up row back into the newly created, empty t.
      restorer.restore(t);
      assertEquals(1, count());
      // Without a backup held, restore leaves the live table alone.
      restorer.restore(t);
      assertEquals(1, count());
      // Auto-commit must still be on once backup and restore have finished.
      assertTrue(access.getAutoCommit());
   }

   /**
    * Table t filled with count rows (id i, name n + i) as the source of a transfer into s.
    */
   private TransferOptions fillForTransfer(int count, String name) throws Exception {
      for (int i = 1; i <= count; i++) {
         // Names are built as the given text plus the id, so a count of 3 with new gives new1 to
         // new3. A count of 0 inserts nothing but still creates s and returns the options.
         run("INSERT INTO t (id, name) VALUES (?, ?)", new QueryParameter("a", Types.INTEGER, "" + i), new QueryParameter("b", Types.VARCHAR, name + i));
      }
      // name is VARCHAR(10) here, unlike TEXT in t, so that a longer source name can be truncated
      // in the truncation test.
      run("CREATE TABLE s (id INTEGER PRIMARY KEY, name VARCHAR(10))");
      TransferOptions options = new TransferOptions();
      options.incrementalMode = true;
      options.useBatch = true;
      // 100 rows at a batch size of 25 make four full batches.
      options.batchSize = 25;
      return options;
   }

   @Test
   void transfersAResultIntoATableInBatches() throws Exception {
      TransferOptions options = fillForTransfer(100, "n");
      TransferResult result = access.transferResultSet(run("SELECT * FROM t"), SqlTable.createBuilder(null, null, "s").build(), options);
      // affectedCount adds up the rows of all the batches, and the check of the last id shows that
      // the final batch was written too.
      assertEquals(100, result.affectedCount);
      assertEquals(100, ((Number)first("SELECT COUNT(*) FROM s")).intValue());
      assertEquals("n100", first("SELECT name FROM s WHERE id = 100"));
   }

   /**
    * Without incremental mode the rows go into an empty copy of the table, which takes its place.
    */
   @Test
   void transfersByDefaultIntoACopyThatReplacesTheTable() throws Exception {
      fillForTransfer(2, "n");
      // Row 9 exists only in s, so its absence afterwards shows that s was replaced rather than
      // added to. The options returned by fillForTransfer are ignored, so a default
      // TransferOptions drives the transfer.
      run("INSERT INTO s (id, name) VALUES (9, 'old')");
      assertEquals(2, access.transferResultSet(run("SELECT * FROM t"), SqlTable.createBuilder(null, null, "s").build(), new TransferOptions()).affectedCount);
      assertEquals(2, ((Number)first("SELECT COUNT(*) FROM s")).intValue());
      assertEquals("n2", first("SELECT name FROM s WHERE id = 2"));
      // The first column of the replacing table must still be a key, so the copy keeps the primary
      // key of s.
      assertTrue(access.getColumns(null, null, "s", null)[0].getIsKey());
   }

   @Test
   void truncatesATooLongStringUnderTheTruncateOptionRowByRow() throws Exception {
      // The 300-character name cannot fit the VARCHAR(10) column of s. Under these flags only its
      // first 10 characters are written.
      TransferOptions options = fillForTransfer(1, "x".repeat(300));
      options.validationFlags = 2;
      options.dataFlags = 2;
      // Row by row, each INSERT counts its own row.
      options.useBatch = false;
      assertEquals(1, access.transferResultSet(run("SELECT * FROM t"), SqlTable.createBuilder(null, null, "s").build(), options).affectedCount);
      assertEquals("x".repeat(10), first("SELECT name FROM s"));
   }

   @Test
   void updatesTheRowsOfExistingKeys() throws Exception {
      TransferOptions options = fillForTransfer(3, "new");
      // s already holds keys 2, 3 and 4, and t supplies 1 to 3, so the keys 2 and 3 overlap.
      run("INSERT INTO s (id, name) VALUES (2, 'old'), (3, 'old'), (4, 'old')");
      SqlTable s = SqlTable.createBuilder(null, null, "s").build();
      ColumnInfo[] columns = access.getColumns(null, null, "s", null);
      options.useTransaction = true;
      TransferResult result = new DuplicateRowUpdate(access, null, 25).write(run("SELECT * FROM t"), s, columns, new Integer[] { 0, 1 }, options);
      // Only the two rows with overlapping keys count. Id 4, which appears only in s, keeps old,
      // and auto-commit is back on after the transactional write.
      assertEquals(2, result.affectedCount);
      assertEquals("new3", first("SELECT name FROM s WHERE id = 3"));
      assertEquals("old", first("SELECT name FROM s WHERE id = 4"));
      assertTrue(access.getAutoCommit());
      // Listed in another order, each parameter still takes the type of its own target column.
      run("UPDATE t SET name = 'x3' WHERE id = 3");
      // Id 3 in t was just changed to x3, so the second write has a visible result to check even
      // with the column order reversed.
      new DuplicateRowUpdate(access, null, 25).write(run("SELECT * FROM t"), s, columns, new Integer[] { 1, 0 }, options);
      assertEquals("x3", first("SELECT name FROM s WHERE id = 3"));
   }

   @Test
   void updatesTheKeyOfARepeatedRowInATransfer() throws Exception {
      // With a count of 0, t stays empty and only s is created. The rows come instead from an
      // in-memory result set built on the columns of s.
      TransferOptions options = fillForTransfer(0, "");
      options.skipDuplicates = true;
      ColumnInfo[] columns = access.getColumns(null, null, "s", null);
      Vector<List<Object>> rows = new Vector<>(List.of(List.of(1, "a"), List.of(2, "b"), List.of(1, "c")));
      TransferResult result = access.transferResultSet(ResultSetFactory.create(columns, rows, 0), SqlTable.createBuilder(null, null, "s").build(), options);
      // All three source rows count, but id 1 appears twice, so s ends up with two rows and id 1
      // holds c from the later row.
      assertEquals(3, result.affectedCount);
      assertEquals(2, ((Number)first("SELECT COUNT(*) FROM s")).intValue());
      assertEquals("c", first("SELECT name FROM s WHERE id = 1"));
   }

   /**
    * Rows holding one value in different key columns are no repeats of each other.
    */
   @Test
   void skipsOnlyTheRepeatsOfTheWholeKey() throws Exception {
      // s has no primary key here, so the key columns come from the hand-built ColumnInfo array.
      run("CREATE TABLE s (a INTEGER, b INTEGER)");
      ColumnInfo[] columns = new ColumnInfo[2];
      for (int i = 0; i < 2; i++) {
         columns[i] = new ColumnInfo(i, null, null, "s", i == 0 ? "a" : "b", Types.INTEGER, 10, 10, 0, false, false, false, true, false, true, false, null, null, null);
      }
      TransferOptions options = new TransferOptions();
      options.skipDuplicates = true;
      // Arrays.asList is used because List.of rejects null elements. Only the third row matches
      // the first in both columns, so two of the three rows reach s.
      Vector<List<Object>> rows = new Vector<>(List.of(Arrays.asList(1, null), Arrays.asList(null, 1), Arrays.asList(1, null)));
      new InsertBulkCopyWriter(access, null, 25).write(ResultSetFactory.create(columns, rows, 0), SqlTable.createBuilder(null, null, "s").build(), columns, new Integer[] { 0, 1 }, options);
      assertEquals(2, ((Number)first("SELECT COUNT(*) FROM s")).intValue());
   }

   @Test
   void writesATimeIntoATextColumnInTheTimeFormat() throws Exception {
      TransferOptions options = fillForTransfer(0, "");
      options.timeFormat = "HH:mm";
      // The source column name is declared as TIME while the target name column of s is
      // VARCHAR(10). This makes the writer turn the time 10:30:15 into text with the HH:mm format,
      // which drops the seconds.
      ColumnInfo[] columns = { new ColumnInfo("id", Types.INTEGER, 0), new ColumnInfo("name", Types.TIME, 0) };
      Vector<List<Object>> rows = new Vector<>(List.of(List.of(1, java.sql.Time.valueOf("10:30:15"))));
      access.transferResultSet(ResultSetFactory.create(columns, rows, 0), SqlTable.createBuilder(null, null, "s").build(), options);
      assertEquals("10:30", first("SELECT name FROM s"));
   }
}
