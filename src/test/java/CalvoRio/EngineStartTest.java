/*
 * Runs SQL end to end through the engine. Each test opens a fresh SQLite file in a temporary
 * folder, wraps it in a SQLite source and the engine, and seeds a people table over plain JDBC.
 * Statements come from StatementFactory for the shared connection context, and the helpers drain
 * their result sets into lists. The tests cover aliases, filtering, ordering, LIMIT and DISTINCT,
 * bound parameters, pass-through text, system tables, CASE, date functions and the error for an
 * unknown function.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cdata.sql.ColumnInfo;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlParser;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The library's start as the README shows it: a connection, a SQLite source, the engine over it and
 * statements from StatementFactory.
 */
class EngineStartTest {
   @TempDir
   Path dir;
   private ConnectionContext conn;
   private ExecModel engine;

   @BeforeEach
   void open() throws Exception {
      // Each test starts from its own file and its own engine, so tables made by one test are not
      // seen by the next.
      conn = SqliteConnection.context(dir.resolve("e.db"));
      SQLiteDataAccess source = new SQLiteDataAccess(conn);
      engine = new ExecModel(conn, source);
      // Registers the engine, not the bare source, as the connection's default data access; the
      // statements built in query go through this default.
      conn.setDefaultDataAccess(engine);
      engine.connect();
      // The table is created and filled over a separate JDBC connection to the same file, after
      // the engine has connected; id is left to SQLite, which numbers the four rows 1 to 4.
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("e.db")); Statement s = c.createStatement()) {
         s.executeUpdate("CREATE TABLE people (id INTEGER PRIMARY KEY, name VARCHAR(20), age INTEGER)");
         s.executeUpdate("INSERT INTO people (name, age) VALUES ('bo', 40), ('al', 35), ('cy', 20), ('di', 50)");
      }
   }

   @AfterEach
   void close() throws Exception {
      engine.disconnect();
   }

   /**
    * Builds a new statement on the shared context for each SQL text and executes it at once.
    */
   private IResultSet query(String sql) throws Exception {
      return new StatementFactory().createStatement(conn, 1, sql).execute();
   }

   /**
    * Drains the result set, collecting zero-based column i of each row, then closes it, so the set
    * cannot be read again; an empty set gives an empty list.
    */
   private static List<Object> column(IResultSet rs, int i) throws Exception {
      List<Object> values = new ArrayList<Object>();
      while (rs.next())
         values.add(rs.getValue(i));
      rs.close();
      return values;
   }

   /**
    * Reads only the metadata: the cursor does not move and the set stays open, so column can still
    * read the rows afterwards, as selectRunsEndToEnd does.
    */
   private static List<String> names(IResultSet rs) throws Exception {
      List<String> names = new ArrayList<String>();
      for (ColumnInfo c : rs.getMetadata())
         names.add(c.getColumnName());
      return names;
   }

   @Test
   void selectRunsEndToEnd() throws Exception {
      // age > 30 keeps bo 40, al 35 and di 50; ordered by name that is al, bo, di, and LIMIT 2
      // leaves al and bo.
      IResultSet rs = query("SELECT name AS n FROM people WHERE age > 30 ORDER BY name LIMIT 2");
      assertEquals(List.of("n"), names(rs));
      assertEquals(List.of("al", "bo"), column(rs, 0));
      // The star expands to the columns in the order the table declares them.
      assertEquals(List.of("id", "name", "age"), names(query("SELECT * FROM people")));
   }

   @Test
   void queryExecutorBindsParameters() throws Exception {
      QueryParameterCollection params = new QueryParameterCollection();
      params.add(new QueryParameter("@minage", Types.INTEGER, 45));
      // The parsed statement and the parameters go straight to a QueryExecutor run on the engine,
      // without StatementFactory; with @minage at 45 only di, aged 50, remains.
      IResultSet rs = new QueryExecutor(SqlParser.Parse("SELECT name FROM people WHERE age > @minage"), params).execute(engine);
      assertEquals(List.of("di"), column(rs, 0));
   }

   @Test
   void queryPassthroughSendsTheTextUnchanged() throws Exception {
      // The property is set on the shared context after connect and is in effect for the statement
      // built next; the ages under 45 belong to bo, al and cy.
      conn.setConnectionProperty("QueryPassthrough", "true");
      // SQLite's own COLLATE, which the parser does not read, reaches the source as written.
      assertEquals(List.of("cy", "bo", "al"), column(query("SELECT name FROM people WHERE age < 45 ORDER BY name COLLATE NOCASE DESC"), 0));
   }

   /**
    * age > 35 is strict, so al at 35 drops out and bo 40 and di 50 remain, sorted bo, di.
    */
   @Test
   void orderByWithAColumnOnlyTheWhereReads() throws Exception {
      // The source declines ORDER BY on a text column: the engine sorts the rows it sends
      assertEquals(List.of("bo", "di"), column(query("SELECT name FROM people WHERE age > 35 ORDER BY name"), 0));
   }

   @Test
   void orderByTheColumnTheSelectListAliases() throws Exception {
      // ORDER BY names the source column rather than its alias n; descending gives di, cy, bo, al,
      // read from column 0, which holds n.
      assertEquals(List.of("di", "cy", "bo", "al"), column(query("SELECT name AS n FROM people ORDER BY name DESC"), 0));
   }

   @Test
   void systemTablesAnswerOverTheCallersConnection() throws Exception {
      // Column index 2 of sys_tables holds the table name, and the fresh file has only people; its
      // three declared columns make COUNT(*) 3, read back as an Integer.
      assertEquals(List.of("people"), column(query("SELECT * FROM sys_tables"), 2));
      assertEquals(List.of(3), column(query("SELECT COUNT(*) FROM sys_tablecolumns WHERE TableName = 'people'"), 0));
      // Naming a column the system table lacks fails with a message that names that column.
      assertEquals("The system table has no column nosuch.", assertThrows(Exception.class, () -> query("SELECT nosuch FROM sys_tables")).getMessage());
   }

   /**
    * Runs every statement but the last, closing each result, and returns column 0 of the last one;
    * it needs at least one statement, because an empty array makes the last index -1.
    */
   private List<Object> run(String... statements) throws Exception {
      for (int i = 0; i < statements.length - 1; i++)
         query(statements[i]).close();
      return column(query(statements[statements.length - 1]), 0);
   }

   @Test
   void searchedCaseEvaluatedByTheEngine() throws Exception {
      // Row a has n 9, above 5, so it gives big; row b has 3, so it gives small, in insertion
      // order.
      assertEquals(List.of("big", "small"), run("CREATE TABLE t#TEMP (k VARCHAR(5), n INTEGER)", "INSERT INTO t#TEMP VALUES ('a', 9)",
            "INSERT INTO t#TEMP VALUES ('b', 3)", "SELECT CASE WHEN n > 5 THEN 'big' ELSE 'small' END AS size FROM t#TEMP"));
      // A simple CASE whose operand is NULL matches no WHEN
      assertEquals(List.of("b"), run("INSERT INTO t#TEMP VALUES ('c', NULL)", "SELECT CASE n WHEN 1 THEN 'a' ELSE 'b' END FROM t#TEMP WHERE k = 'c'"));
   }

   @Test
   void distinctComesBeforeLimit() throws Exception {
      // The distinct names are kite, wren and heron; LIMIT 2 applied after DISTINCT gives kite and
      // wren, while limiting first would take kite twice and leave a single kite.
      assertEquals(List.of("kite", "wren"), run("CREATE TABLE dup (name VARCHAR(9))",
            "INSERT INTO dup VALUES ('kite'), ('kite'), ('wren'), ('heron')", "SELECT DISTINCT name FROM dup LIMIT 2"));
   }

   @Test
   void dateFunctionValuesLeaveAsTheirColumnType() throws Exception {
      // A DATETIME column with one stored value; the list that run returns is not used here.
      run("CREATE TABLE w#TEMP (d DATETIME)", "INSERT INTO w#TEMP VALUES ('2024-02-29 13:45:00')");
      IResultSet rs = query("SELECT DATE_TRUNC(d, 'MONTH') AS m, LDQUARTER(d) AS q FROM w#TEMP");
      // The column types come from the functions: DATE_TRUNC yields a TIMESTAMP column and
      // LDQUARTER a DATE column.
      assertEquals(Types.TIMESTAMP, rs.getMetadata()[0].getDataType());
      assertEquals(Types.DATE, rs.getMetadata()[1].getDataType());
      rs.next();
      // Truncating to MONTH moves the value to the first day at midnight; the quarter's last day
      // is then read back converted to VARCHAR.
      assertEquals(java.sql.Timestamp.valueOf("2024-02-01 00:00:00"), rs.getValue(0));
      assertEquals("2024-03-31", rs.getValue(1, Types.VARCHAR));
   }

   @Test
   void anUnknownFunctionIsNamed() throws Exception {
      run("CREATE TABLE t#TEMP (k VARCHAR(5))", "INSERT INTO t#TEMP VALUES ('a')");
      // The error names the function as the query writes it.
      assertEquals("Function 'NOSUCHFN' is not supported.", assertThrows(Exception.class, () -> run("SELECT NOSUCHFN(k) FROM t#TEMP")).getMessage());
   }
}
