/*
 * Runs HoppingWindow and TumblingWindow selects through an ExecModel over a SQLite table t holding
 * ts 1 to 8. Setup writes the rows directly through SQLiteDataAccess, installs a query evaluation
 * that answers ResultInfo.None to every check, and then makes the engine the connection's default
 * data access. windows runs a query with QueryExecutor and collects each row's second column as a
 * WindowState. The tests compare which window object each row gets, which windows are closed and
 * how they link, and the exact error messages for bad calls.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.DbOptions;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluation;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * HoppingWindow and TumblingWindow in a SELECT the engine answers over SQLite rows (the source
 * runs none of it), resolved as builtins; each row's value is the newest window open for it.
 */
class StreamingWindowTest {
   @TempDir
   Path dir;
   private ExecModel engine;

   @BeforeEach
   void open() throws Exception {
      ConnectionContext conn = SqliteConnection.context(dir.resolve("w.db"));
      SQLiteDataAccess db = new SQLiteDataAccess(conn);
      db.connect();
      for (String sql : new String[] {"CREATE TABLE t (ts INTEGER)", "INSERT INTO t VALUES (1), (2), (3), (4), (5), (6), (7), (8)"}) {
         // The rows are written straight through the data access, before the engine exists.
         db.executeQuery(db.createStatement(new SQLQuery(SqlParser.Parse(sql), 2)), null, 0);
      }
      // The three canExecute variants give the same answer, so selects, statements and writes are
      // all treated alike.
      conn.getDbOptions().config(DbOptions.QueryEvaluation, new IQueryEvaluation() {
         private IDataConnection connection;
         public void setConnection(IDataConnection c) { connection = c; }
         public IDataConnection getConnection() { return connection; }
         public IQueryEvaluationResult canExecute(SQLQuery query) { return new DefaultQueryEvaluationResult(ResultInfo.None); }
         public IQueryEvaluationResult canExecute(IDataStatement stmt) { return new DefaultQueryEvaluationResult(ResultInfo.None); }
         public IQueryEvaluationResult canExecuteCUD(SQLQuery query) { return new DefaultQueryEvaluationResult(ResultInfo.None); }
      });
      // The engine wraps db, so closing the engine at teardown ends the session.
      engine = new ExecModel(conn, db);
      conn.setDefaultDataAccess(engine);
   }

   @AfterEach
   void close() throws Exception {
      engine.disconnect();
   }

   private List<WindowState> windows(String sql) throws Exception {
      // Runs with an empty parameter collection; the cast fails if column 1 holds anything but a
      // WindowState.
      IResultSet rs = new QueryExecutor(SqlParser.Parse(sql), new QueryParameterCollection()).execute(engine);
      List<WindowState> windows = new ArrayList<WindowState>();
      while (rs.next()) {
         windows.add((WindowState) rs.getValue(1));
      }
      rs.close();
      return windows;
   }

   /**
    * Size 4, hop 2: windows open at rows 1, 3, 5 and 7; the first two have had their 4 rows and
    * are closed, and the newest still reaches the one opened two rows before it.
    */
   @Test
   void hoppingWindowsOpenEveryHopAndCloseAfterTheirSize() throws Exception {
      List<WindowState> w = windows("SELECT ts, HoppingWindow(ts, 4, 2) AS w FROM t");
      // Rows 1-2 share the window opened at row 1, rows 3-4 the one at row 3, and so on; the
      // HashSet shows four distinct windows.
      assertEquals(List.of(w.get(0), w.get(0), w.get(2), w.get(2), w.get(4), w.get(4), w.get(6), w.get(6)), w);
      assertEquals(4, new java.util.HashSet<WindowState>(w).size());
      assertEquals(List.of(true, true, false, false), List.of(w.get(0).isClosed(), w.get(2).isClosed(), w.get(4).isClosed(), w.get(6).isClosed()));
      // The newest window links one step back, to the window opened at row 5.
      assertEquals(2, w.get(6).depth());
      assertSame(w.get(4), w.get(6).getWindowAt(1));

      // A tumbling window of 3 opens every 3 rows and links to no older window.
      List<WindowState> t = windows("SELECT ts, TumblingWindow(ts, 3) FROM t");
      // Size 3 groups rows 1-3, 4-6 and 7-8, and depth 1 shows no link to an older window.
      assertEquals(List.of(t.get(0), t.get(0), t.get(0), t.get(3), t.get(3), t.get(3), t.get(6), t.get(6)), t);
      assertEquals(1, t.get(6).depth());
   }

   @Test
   void wrongParametersAndWindowsInWhereAreRejected() throws Exception {
      // The message texts are compared exactly: a hop of 5 over a size of 4 fails on its value,
      // and a wrong argument count or a window in WHERE has its own message.
      assertEquals("Wrong HoppingWindow parameter value",
            assertThrows(Exception.class, () -> windows("SELECT ts, HoppingWindow(ts, 4, 5) AS w FROM t")).getMessage());
      assertEquals("Wrong parameters in function TumblingWindow",
            assertThrows(Exception.class, () -> windows("SELECT ts, TumblingWindow(ts, 3, 1) AS w FROM t")).getMessage());
      assertEquals("Wrong parameters in function HoppingWindow",
            assertThrows(Exception.class, () -> windows("SELECT ts, HoppingWindow(ts) AS w FROM t")).getMessage());
      assertEquals("Window function is not allowed in WHERE clause",
            assertThrows(Exception.class, () -> windows("SELECT ts FROM t WHERE HoppingWindow(ts, 4, 2) = 1")).getMessage());
   }
}
