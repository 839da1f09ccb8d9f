/*
 * Runs EXPLAIN statements and engine traces against a SQLite file. Each test makes a fresh file,
 * puts the engine in front of a SQLite source as the connection's default data access, and creates
 * and fills a people table through the engine itself. The explain helper checks that a plan
 * arrives as a single EXPLAIN column in one row and returns its text. The tests then read that
 * text in plain, JSON, XML and HTML forms, check the errors for misuse, and compare the queries
 * each trace records.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.IResultSet;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * EXPLAIN through StatementFactory, and beginTrace/endTrace on the engine, on a SQLite file database.
 */
class ExplainTest {
   @TempDir
   Path dir;
   private ConnectionContext conn;
   private ExecModel engine;

   @BeforeEach
   void open() throws Exception {
      conn = SqliteConnection.context(dir.resolve("x.db"));
      engine = new ExecModel(conn, new SQLiteDataAccess(conn));
      conn.setDefaultDataAccess(engine);
      engine.connect();
      // Each setup result is closed at once; the table and rows are made through StatementFactory,
      // not over a separate JDBC connection.
      run("CREATE TABLE people (id INTEGER PRIMARY KEY, name TEXT, age INT)").close();
      run("INSERT INTO people (name, age) VALUES ('bo', 40), ('al', 20)").close();
   }

   @AfterEach
   void close() throws Exception {
      engine.disconnect();
   }

   private IResultSet run(String sql) throws Exception {
      return new StatementFactory().createStatement(conn, 1, sql).execute();
   }

   /**
    * Fails the test unless there is exactly one row; that row is consumed and the set closed
    * before the text is returned.
    */
   private String explain(String sql) throws Exception {
      IResultSet rs = run(sql);
      assertEquals("EXPLAIN", rs.getMetadata()[0].getColumnName());
      assertTrue(rs.next());
      String plan = (String) rs.getValue(0);
      assertFalse(rs.next());
      rs.close();
      return plan;
   }

   @Test
   void explainReturnsThePlanAsOneRow() throws Exception {
      String plan = explain("EXPLAIN SELECT name FROM people WHERE age > 30");
      // The plan rewrites the query with identifiers in square brackets.
      assertTrue(plan.startsWith("[#1] Entering ExecModel") && plan.contains("query: SELECT [name] FROM [people] WHERE [age] > 30"), plan);
      JsonDocument json = new JsonDocument(null);
      json.parse(explain("EXPLAIN (FORMAT=JSON) SELECT name FROM people WHERE name <> 'say \"hi\"'"));
      // The path picks the query text of the first op under explain; the double quotes inside the
      // literal come back unescaped after the JSON round trip.
      json.setPath("/json/explain/op/[1]/query");
      assertEquals("SELECT [name] FROM [people] WHERE [name] <> 'say \"hi\"'", json.getNodeText());
      assertTrue(explain("EXPLAIN (FORMAT=XML) SELECT name FROM people").startsWith("<?xml"));
      assertTrue(explain("EXPLAIN (FORMAT=HTML) SELECT name FROM people").contains("<pre>\r\n[#1] Entering ExecModel"));
      // Without FORMAT the file's extension gives the form.
      Path file = dir.resolve("plan.json");
      // With FileName the plan is both written to the file and returned as the row, and the two
      // texts must be equal.
      String written = explain("EXPLAIN (FileName='" + file + "') SELECT name FROM people WHERE age > 30");
      assertTrue(written.startsWith("{\"explain\":"), written);
      assertEquals(written, Files.readString(file));
   }

   @Test
   void explainTakesOneSelectOnTheEngine() throws Exception {
      assertEquals("EXPLAIN cannot be nested", assertThrows(Exception.class,
            () -> run("EXPLAIN EXPLAIN SELECT name FROM people")).getMessage());
      assertEquals("EXPLAIN supports only SELECT queries", assertThrows(Exception.class,
            () -> run("EXPLAIN DELETE FROM people")).getMessage());
      // An EmulatedRowCount of 0 is rejected.
      assertTrue(assertThrows(Exception.class, () -> run("EXPLAIN (EmulatedRowCount=0) SELECT name FROM people"))
            .getMessage().contains("must be a positive integer"));
      // With the bare source as the default, the engine is out of the path and EXPLAIN is refused.
      conn.setDefaultDataAccess(new SQLiteDataAccess(conn));
      assertTrue(assertThrows(Exception.class, () -> run("EXPLAIN SELECT name FROM people"))
            .getMessage().startsWith("EXPLAIN describes only client-side execution plan"));
   }

   /**
    * A failing query is recorded in the plan, and raised only with ANALYZE, which also times each step.
    */
   @Test
   void analyzeRunsTheQueryAndRaisesItsError() throws Exception {
      // Without ANALYZE, the query on a missing table does not throw; the SQLite driver's
      // exception is written into the plan instead.
      assertTrue(explain("EXPLAIN SELECT x FROM missing").contains("exception (org.sqlite.SQLiteException"));
      assertThrows(Exception.class, () -> run("EXPLAIN (ANALYZE) SELECT x FROM missing"));
      // A successful query under ANALYZE adds execution_time entries to the plan.
      assertTrue(explain("EXPLAIN (ANALYZE) SELECT name FROM people").contains("execution_time: "));
   }

   @Test
   void passThroughSendsExplainToTheSource() throws Exception {
      // Pass-through hands EXPLAIN to SQLite, whose own output is its bytecode listing; column 1
      // of the first row is the opcode Init.
      conn.setConnectionProperty("QueryPassthrough", "true");
      IResultSet rs = run("EXPLAIN SELECT name FROM people");
      assertTrue(rs.next());
      assertEquals("Init", rs.getValue(1));
      rs.close();
   }

   @Test
   void beginTraceRecordsTheQueriesUntilEndTrace() throws Exception {
      // Tracing is switched on and off through static calls, not through this test's engine
      // instance.
      ExecModel.beginTrace();
      for (String sql : new String[] {"SELECT name FROM people WHERE age > 30", "SELECT age FROM people", "SELECT id FROM people"})
         run(sql).close();
      // endTrace returns the recorded trace as a JSON document whose text holds all three queries;
      // a second endTrace, with no trace running, returns null.
      String trace = ExecModel.endTrace().getText();
      assertTrue(trace.startsWith("{\"trace\":{\"op\":[{\"id\":\"1\",\"desc\":\"Entering ExecModel")
            && trace.contains("\"query\":\"SELECT [name] FROM [people] WHERE [age] > 30\"")
            && trace.contains("\"query\":\"SELECT [age] FROM [people]\"") && trace.contains("\"query\":\"SELECT [id] FROM [people]\""), trace);
      assertEquals(null, ExecModel.endTrace());
   }

   /**
    * The evaluator declines a join on text columns (None): the engine joins, and a WHERE term on one
    * table goes to that table's query only.
    */
   @Test
   void traceShowsTheFilterPushedToItsTableOnly() throws Exception {
      for (String sql : new String[] {"CREATE TABLE t (id VARCHAR(5), a INT)", "CREATE TABLE u (id VARCHAR(5), c INT)",
            "INSERT INTO t VALUES ('1', 5), ('2', 0), ('3', 7)", "INSERT INTO u VALUES ('1', 10), ('2', 20), ('3', 30)"})
         run(sql).close();
      ExecModel.beginTrace();
      // t.a > 1 keeps id 1 with a 5 and id 3 with a 7 and drops id 2 with a 0; joined to u, they
      // pair with c 10 and 30.
      IResultSet rs = run("SELECT t.a, u.c FROM t JOIN u ON t.id = u.id WHERE t.a > 1");
      StringBuilder rows = new StringBuilder();
      while (rs.next())
         rows.append(rs.getValue(0)).append(',').append(rs.getValue(1)).append(';');
      rs.close();
      String trace = ExecModel.endTrace().getText();
      assertEquals("5,10;7,30;", rows.toString());
      // The query on t carries the WHERE term and also asks for id, the join key, while the query
      // on u has no WHERE.
      assertTrue(trace.contains("Executing query: SELECT [a], [id] FROM [t] AS [t] WHERE [t].[a] > 1\"")
            && trace.contains("Executing query: SELECT [id], [c] FROM [u] AS [u]\""), trace);
      // Without ANALYZE the per-table queries are not read.
      assertTrue(explain("EXPLAIN SELECT t.a FROM t JOIN u ON t.id = u.id").contains("info: Emulated data source result with 10 rows"));
   }
}
