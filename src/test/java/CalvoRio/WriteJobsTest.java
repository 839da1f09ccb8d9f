/*
 * Runs write statements end to end through StatementFactory against an ExecModel engine over a
 * SQLite file in a temporary folder. Before each test the engine is wrapped around a
 * SQLiteDataAccess subclass that records the original text of every query it executes. That engine
 * is then set as the connection's default data access and connected, and table t is created. After
 * each test the engine disconnects. The tests cover updategrams with two sync blocks, DELETE row
 * counts, and UPDATEs that a custom evaluation hook marks Partial so the engine must rewrite them.
 * Each is checked against the rows left and the statements recorded in sent.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.DbOptions;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluation;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlUpdateStatement;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Updategrams, DELETE and UPDATE through the library's start: StatementFactory over the engine on a
 * SQLite file database.
 */
class WriteJobsTest {
   @TempDir
   Path dir;
   private ConnectionContext conn;
   private ExecModel engine;
   /**
    * Holds the text of each query the data access executes, in order; partialUpdates clears it
    * after its own setup statements.
    */
   private final List<String> sent = new ArrayList<>();

   @BeforeEach
   void open() throws Exception {
      conn = SqliteConnection.context(dir.resolve("w.db"));
      engine = new ExecModel(conn, new SQLiteDataAccess(conn) {
         @Override
         public IResultSet executeQuery(IDataStatement stmt, QueryParameterCollection params, int options) throws Exception {
            // Records the text before delegating, so the real SQLite query still runs.
            sent.add(stmt.getQuery().getQuery().getOriginal());
            return super.executeQuery(stmt, params, options);
         }
      });
      // Statements that StatementFactory creates for this connection go through this default data
      // access.
      conn.setDefaultDataAccess(engine);
      engine.connect();
      // The AUTOINCREMENT id follows insert order, which the ORDER BY id assertions rely on.
      run("CREATE TABLE t (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, age INT)");
   }

   @AfterEach
   void close() throws Exception {
      engine.disconnect();
   }

   private IResultSet run(String sql) throws Exception {
      return new StatementFactory().createStatement(conn, 1, sql).execute();
   }

   private List<String> rows(String sql) throws Exception {
      // pairs turns the rows into name:age strings such as a:5.
      return SqliteConnection.pairs(run(sql));
   }

   /**
    * The updategram root with its namespace prefix; the tests append sync blocks and the closing
    * </ROOT>.
    */
   private static final String NS = "<ROOT xmlns:updg='urn:schemas-microsoft-com:xml-updategram'>";

   @Test
   void updategramRunsBothSyncBlocksAndReportsAFailingOne() throws Exception {
      conn.setConnectionProperty("allowupdategrams", "true");
      // The first sync inserts a with age 1, and the second matches name a and sets its age to 5,
      // giving two rows affected in total.
      assertEquals(2, run(NS + "<updg:sync><updg:after><t name='a' age='1'/></updg:after></updg:sync>"
         + "<updg:sync><updg:before><t name='a'/></updg:before><updg:after><t age='5'/></updg:after></updg:sync></ROOT>").getRowsAffected());
      assertEquals(List.of("a:5"), rows("SELECT name, age FROM t"));
      // The first sync names a missing table and fails, yet the second still inserts b:2, and the
      // error names the failing block as Sync[1].
      Exception e = assertThrows(Exception.class, () -> run(NS + "<updg:sync><updg:after><nosuch x='1'/></updg:after></updg:sync>"
         + "<updg:sync><updg:after><t name='b' age='2'/></updg:after></updg:sync></ROOT>"));
      assertTrue(e.getMessage().startsWith("Updategrams error: Sync[1]: "), e.getMessage());
      assertEquals(List.of("a:5", "b:2"), rows("SELECT name, age FROM t ORDER BY id"));
   }

   @Test
   void deleteByKeyGivesTheSourcesCount() throws Exception {
      run("INSERT INTO t (name, age) VALUES ('a', 1), ('b', 2), ('c', 3)");
      // age > 1 matches b and c, so the count is 2.
      assertEquals(2, run("DELETE FROM t WHERE age > 1").getRowsAffected());
      assertEquals(List.of("a:1"), rows("SELECT name, age FROM t"));
   }

   /**
    * The source runs every statement but an UPDATE only in part, so the engine rewrites the UPDATE.
    */
   private void partialUpdates() throws Exception {
      // Replaces the evaluation hook so that an UPDATE reading another table, through FROM or a
      // subquery in SET, is reported Partial and everything else Complete.
      conn.getDbOptions().config(DbOptions.QueryEvaluation, new IQueryEvaluation() {
         private IDataConnection connection;
         public void setConnection(IDataConnection c) { connection = c; }
         public IDataConnection getConnection() { return connection; }
         public IQueryEvaluationResult canExecute(SQLQuery query) {
            return new DefaultQueryEvaluationResult(query.getQuery().getStatement() instanceof SqlUpdateStatement && !readsNoTable((SqlUpdateStatement) query.getQuery().getStatement()) ? ResultInfo.Partial : ResultInfo.Complete);
         }
         // Statement checks and CUD checks both reduce to the SQLQuery check.
         public IQueryEvaluationResult canExecute(IDataStatement stmt) { return canExecute(stmt.getQuery()); }
         public IQueryEvaluationResult canExecuteCUD(SQLQuery query) { return canExecute(query); }
      });
      conn.getDbOptions().config(DbOptions.UpdateOptimizationBehavior, "NONE");
      run("CREATE TABLE u (id INT, c INT)");
      run("INSERT INTO t (name, age) VALUES ('a', 1), ('b', 2)");
      run("INSERT INTO u (id, c) VALUES (1, 7), (2, 8)");
      // Drops the setup statements so that sent holds only what the test itself causes.
      sent.clear();
   }

   /**
    * Returns true when the UPDATE has no FROM clause and no SET value is a subquery; such updates
    * are reported Complete.
    */
   private static boolean readsNoTable(SqlUpdateStatement update) {
      return (update.getFromClause() == null || update.getFromClause().isEmpty())
         && update.getColumns().stream().noneMatch(c -> c.getValueExpr() instanceof SqlSubQueryExpression);
   }

   @Test
   void partlySupportedUpdatesAreRewrittenByTheEngine() throws Exception {
      partialUpdates();
      // The source cannot run the subquery form, so the engine evaluates MAX(c) = 8 and sends a
      // single plain UPDATE that sets both rows to 8.
      assertEquals(2, run("UPDATE t SET age = (SELECT MAX(c) FROM u)").getRowsAffected());
      assertEquals(1, sent.stream().filter(s -> s.startsWith("UPDATE")).count(), sent.toString());
      assertEquals(List.of("a:8", "b:8"), rows("SELECT name, age FROM t ORDER BY id"));
      // The joined update gives row 1 the value u.c = 7 and row 2 the value 8.
      assertEquals(2, run("UPDATE t SET age = u.c FROM u WHERE t.id = u.id").getRowsAffected());
      assertEquals(List.of("a:7", "b:8"), rows("SELECT name, age FROM t ORDER BY id"));
      // SELECT c FROM u returns two rows, 7 and 8, so it is not scalar and the engine rejects it.
      Exception e = assertThrows(Exception.class, () -> run("UPDATE t SET age = (SELECT c FROM u)"));
      assertEquals("Result of the SELECT query is not scalar value in the SET clause.", e.getMessage());
   }
}
