/*
 * Checks the column aliases and the last value a query returns when it runs through QueryExecutor
 * on an ExecModel engine backed by SQLite. The table is created and filled through plain JDBC on
 * the same file. The engine is then made the context's default data access and connected. For each
 * query the helper collects the metadata aliases and then the last column of the first row as
 * text.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cdata.sql.ColumnInfo;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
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
 * The columns a query returns through the library's start (QueryExecutor over the engine on SQLite).
 */
class QueryColumnsTest {
   @TempDir
   Path dir;

   @Test
   void resultColumnsOfWildcardsComputedColumnsAndCtes() throws Exception {
      ConnectionContext conn = SqliteConnection.context(dir.resolve("q.db"));
      // This JDBC connection is closed by try-with-resources before the engine opens the file.
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("q.db")); Statement s = c.createStatement()) {
         s.executeUpdate("CREATE TABLE people (id INTEGER, name TEXT, age INTEGER)");
         s.executeUpdate("INSERT INTO people VALUES (1, 'al', 35)");
      }
      ExecModel engine = new ExecModel(conn, new SQLiteDataAccess(conn));
      conn.setDefaultDataAccess(engine);
      engine.connect();
      try {
         // The trailing "35" is age of the single row, which is the last column p.* expands to.
         assertEquals(List.of("id", "name", "age", "35"), columns(engine, "SELECT p.* FROM people p"));
         assertEquals(List.of("id", "name", "age", "x", "3"), columns(engine, "SELECT p.*, 1+2 AS x FROM people p"));
         // The columns after a wildcard are not taken by it, even when they are of its table.
         assertEquals(List.of("id", "name", "age", "age", "35"), columns(engine, "SELECT p.*, age FROM people p"));
         assertEquals(List.of("name", "al"), columns(engine, "WITH q AS (SELECT name FROM people) SELECT * FROM q"));
      } finally {
         engine.disconnect();
      }
   }

   /**
    * next is called without checking its result, so each query passed in must return at least one
    * row; the last value comes after all the aliases.
    */
   private static List<String> columns(ExecModel engine, String sql) throws Exception {
      IResultSet rs = new QueryExecutor(SqlParser.Parse(sql), new QueryParameterCollection()).execute(engine);
      List<String> result = new ArrayList<String>();
      for (ColumnInfo info : rs.getMetadata()) {
         result.add(info.getColumnAlias());
      }
      rs.next();
      result.add(String.valueOf(rs.getValue(rs.getMetadata().length - 1)));
      rs.close();
      return result;
   }
}
