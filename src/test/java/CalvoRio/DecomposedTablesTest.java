/*
 * Runs an inner join, a left join with a filter, a derived table and a table function through an
 * ExecModel over a SQLite file. The query evaluation installed here answers None to every check.
 * The tables are created through a separate JDBC connection after the engine connects. rows
 * formats each result row comma-joined and sorts the rows, so the assertions do not depend on the
 * order the engine produces.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cdata.sql.DbOptions;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluation;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Queries the source leaves wholly to the engine (its evaluation answers None), so each table is
 * opened and streamed by a PushdownResultSet over a SQLite file database (needs the planner cycle
 * to build).
 */
class DecomposedTablesTest {
   @TempDir
   Path dir;

   @Test
   void tablesAreReadOneByOneAndJoinedByTheEngine() throws Exception {
      ConnectionContext conn = SqliteConnection.context(dir.resolve("d.db"));
      // Installed on the connection's options; all three checks return ResultInfo.None, and
      // setConnection and getConnection only hold the connection they are given.
      conn.getDbOptions().config(DbOptions.QueryEvaluation, new IQueryEvaluation() {
         private IDataConnection connection;
         public void setConnection(IDataConnection c) { connection = c; }
         public IDataConnection getConnection() { return connection; }
         public IQueryEvaluationResult canExecute(SQLQuery q) { return new DefaultQueryEvaluationResult(ResultInfo.None); }
         public IQueryEvaluationResult canExecute(IDataStatement s) { return new DefaultQueryEvaluationResult(ResultInfo.None); }
         public IQueryEvaluationResult canExecuteCUD(SQLQuery q) { return new DefaultQueryEvaluationResult(ResultInfo.None); }
      });
      ExecModel engine = new ExecModel(conn, new SQLiteDataAccess(conn));
      conn.setDefaultDataAccess(engine);
      engine.connect();
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("d.db")); Statement s = c.createStatement()) {
         s.executeUpdate("CREATE TABLE people (id INTEGER PRIMARY KEY, name TEXT, age INTEGER)");
         // id is an INTEGER PRIMARY KEY, so SQLite assigns 1, 2 and 3 to bo, al and cy in insert
         // order; the pets then belong to bo (1) and cy (3).
         s.executeUpdate("INSERT INTO people (name, age) VALUES ('bo', 40), ('al', 35), ('cy', 20)");
         s.executeUpdate("CREATE TABLE pets (owner INTEGER, pname TEXT)");
         s.executeUpdate("INSERT INTO pets VALUES (1, 'rex'), (1, 'tom'), (3, 'kit')");
      }
      assertEquals(List.of("bo,rex", "bo,tom", "cy,kit"), rows(engine, "SELECT p.name, q.pname FROM people p JOIN pets q ON p.id = q.owner"));
      // The left join keeps al, who has no pet, with a null pname, while cy is removed by age >
      // 30.
      assertEquals(List.of("al,null", "bo,rex", "bo,tom"),
            rows(engine, "SELECT p.name, q.pname FROM people p LEFT JOIN pets q ON p.id = q.owner WHERE p.age > 30"));
      // The derived table filters first: only bo (40) and al (35) are over 30.
      assertEquals(List.of("al", "bo"), rows(engine, "SELECT x.name FROM (SELECT name, age FROM people WHERE age > 30) x"));
      // A built-in table function is answered by the engine and joined like a table.
      assertEquals(List.of("1,bo", "2,al"), rows(engine, "SELECT g.value, p.name FROM GENERATE_SERIES(1, 2) g JOIN people p ON p.id = g.value"));
      engine.disconnect();
   }

   private static List<String> rows(ExecModel engine, String sql) throws Exception {
      IResultSet rs = new QueryExecutor(SqlParser.Parse(sql), null).execute(engine);
      List<String> rows = new ArrayList<String>();
      // Rows are read until next returns false; a null value is appended as the text null, as the
      // left-join case expects.
      while (rs.next()) {
         StringBuilder row = new StringBuilder();
         for (int i = 0; i < rs.getMetadata().length; i++) {
            row.append(i == 0 ? "" : ",").append(rs.getValue(i));
         }
         rows.add(row.toString());
      }
      rs.close();
      // Sorting as strings makes the inner join come out as bo,rex, bo,tom, cy,kit whatever order
      // the engine used.
      java.util.Collections.sort(rows);
      return rows;
   }
}
