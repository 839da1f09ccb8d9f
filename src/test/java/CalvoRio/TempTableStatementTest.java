package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.IResultSet;
import cdata.sql.SqlParser;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Statements on "#TEMP" tables through the library's start: StatementFactory makes a
 * TempTableStatement, which runs them on the provider's local schema, never on the SQLite source.
 */
class TempTableStatementTest {
   @TempDir
   Path dir;
   private ConnectionContext conn;
   private ExecModel engine;

   @BeforeEach
   void open() throws Exception {
      conn = SqliteConnection.context(dir.resolve("t.db"));
      engine = new ExecModel(conn, new SQLiteDataAccess(conn));
      conn.setDefaultDataAccess(engine);
      engine.connect();
   }

   @AfterEach
   void close() throws Exception {
      engine.disconnect();
   }

   private IResultSet run(String sql) throws Exception {
      return new StatementFactory().createStatement(conn, 1, sql).execute();
   }

   private List<String> rows(String sql) throws Exception {
      return SqliteConnection.pairs(run(sql));
   }

   @Test
   void createInsertSelectDrop() throws Exception {
      assertInstanceOf(TempTableStatement.class, new StatementFactory().createStatement(conn, 1, "SELECT * FROM x#TEMP"));
      assertEquals(0, run("CREATE TABLE x#TEMP (id INT, name VARCHAR(10))").getRowsAffected());
      assertEquals(3, run("INSERT INTO x#TEMP (id, name) VALUES (1, 'a'), (2, 'b'), (3, 'c')").getRowsAffected());
      assertEquals(List.of("1:a", "2:b", "3:c"), rows("SELECT * FROM x#TEMP"));
      assertEquals(List.of("a:1", "b:2", "c:3"), rows("SELECT name, id FROM x#TEMP"));
      // What the local store does not run itself (WHERE, ORDER BY, aggregates) the engine computes.
      assertEquals(List.of("c:3", "b:2"), rows("SELECT name, id FROM x#TEMP WHERE id > 1 ORDER BY id DESC"));
      assertEquals(List.of("3:c"), rows("SELECT COUNT(*), MAX(name) FROM x#TEMP"));
      assertEquals(0, run("DROP TABLE x#TEMP").getRowsAffected());
      assertFalse(conn.getBulkTableManager().tableExists("x#TEMP"));
   }

   /**
    * The SELECT of an INSERT into a local table reads the source; DELETE reports the rows it removed;
    * an INSERT without a column list fills the local table's columns, which the source lacks.
    */
   @Test
   void insertFromTheSourceAndDeleteByKey() throws Exception {
      run("CREATE TABLE t (id INT, name TEXT)");
      run("INSERT INTO t (id, name) VALUES (1, 'a'), (2, 'b')");
      assertEquals(2, run("INSERT INTO x#TEMP (id, name) SELECT id, name FROM t").getRowsAffected());
      assertEquals(1, run("DELETE FROM x#TEMP WHERE id = 1").getRowsAffected());
      assertEquals(1, run("INSERT INTO x#TEMP VALUES (3, 'c')").getRowsAffected());
      assertEquals(List.of("2:b", "3:c"), rows("SELECT id, name FROM x#TEMP"));
      assertEquals(List.of("1:a", "2:b"), rows("SELECT id, name FROM t"));
   }

   /**
    * INSERT ... SELECT from a local table writes the rows the SELECT gives (its WHERE applied) to the
    * source's table; the local table stays.
    */
   @Test
   void insertIntoTheSourceFromALocalTable() throws Exception {
      fill();
      run("CREATE TABLE dest (k TEXT, n INTEGER)");
      assertEquals(3, run("INSERT INTO dest (k, n) SELECT k, n FROM t#TEMP").getRowsAffected());
      assertEquals(1, run("INSERT INTO dest SELECT * FROM t#TEMP WHERE n > 9").getRowsAffected());
      assertEquals(List.of("a:9", "b:10", "c:2", "b:10"), rows("SELECT k, n FROM dest"));
      assertTrue(conn.getBulkTableManager().tableExists("t#TEMP"));
   }

   /**
    * The table t#TEMP (k, n INT) holding a 9, b 10 and c 2.
    */
   private void fill() throws Exception {
      run("CREATE TABLE t#TEMP (k VARCHAR(5), n INT)");
      run("INSERT INTO t#TEMP (k, n) VALUES ('a', 9), ('b', 10), ('c', 2)");
   }

   @Test
   void anIntColumnHoldsIntegers() throws Exception {
      fill();
      assertEquals(List.of("c:2", "a:9", "b:10"), rows("SELECT k, n FROM t#TEMP ORDER BY n"));
   }

   @Test
   void deleteAndUpdateByAComparisonCountTheirRows() throws Exception {
      fill();
      assertEquals(1, run("DELETE FROM t#TEMP WHERE n < 5").getRowsAffected());
      assertEquals(1, run("UPDATE t#TEMP SET n = 1 WHERE k = 'b'").getRowsAffected());
      assertEquals(List.of("a:9", "b:1"), rows("SELECT k, n FROM t#TEMP"));
   }

   /**
    * Sub-queries on #TEMP tables read the local store, and the engine runs what the store does not:
    * scalar, EXISTS, NOT EXISTS and correlated.
    */
   @Test
   void subQueriesReadTheLocalStore() throws Exception {
      fill();
      run("CREATE TABLE u#TEMP (k VARCHAR(5), m INT)");
      run("INSERT INTO u#TEMP (k, m) VALUES ('a', 1), ('a', 2), ('c', 3)");
      assertEquals(List.of("a:3", "b:3", "c:3"), rows("SELECT k, (SELECT MAX(m) FROM u#TEMP) AS top FROM t#TEMP"));
      assertEquals(List.of("a:9", "b:10"), rows("SELECT k, n FROM t#TEMP WHERE n > (SELECT MAX(m) FROM u#TEMP)"));
      assertEquals(List.of("a:9", "c:2"), rows("SELECT k, n FROM t#TEMP t WHERE EXISTS (SELECT * FROM u#TEMP u WHERE u.k = t.k)"));
      assertEquals(List.of("b:10"), rows("SELECT k, n FROM t#TEMP t WHERE NOT EXISTS (SELECT k FROM u#TEMP u WHERE u.k = t.k)"));
      assertEquals(List.of("a:2", "b:0", "c:1"), rows("SELECT t.k, (SELECT COUNT(*) FROM u#TEMP u WHERE u.k = t.k) AS c FROM t#TEMP t"));
      assertEquals(List.of("a:9", "b:10", "c:2"), rows("SELECT k, n FROM t#TEMP t WHERE n > (SELECT COUNT(*) FROM u#TEMP u WHERE u.k = t.k)"));
   }

   /**
    * A query with a column list, WHERE or ORDER BY is no plain read of the table's rows.
    */
   @Test
   void bulkTableQueryRunsAsACommand() throws Exception {
      fill();
      RowReader reader = conn.getBulkTableManager().query(SqlParser.Parse("SELECT k FROM t#TEMP WHERE n > 5 ORDER BY n DESC").getSelect());
      assertEquals(1, reader.getColumnNames().length);
      assertTrue(reader.next() && reader.getString(0).equals("b") && reader.next() && reader.getString(0).equals("a"));
      assertFalse(reader.next());
   }
}
