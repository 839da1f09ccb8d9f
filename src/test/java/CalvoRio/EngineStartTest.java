package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
   private CsvConnectionOptions conn;
   private ExecModel engine;

   @BeforeEach
   void open() throws Exception {
      conn = SqliteConnection.create(dir.resolve("e.db"));
      SQLiteDataAccess source = new SQLiteDataAccess(conn);
      engine = new ExecModel(conn, source);
      conn.setDefaultDataAccess(engine);
      engine.connect();
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("e.db")); Statement s = c.createStatement()) {
         s.executeUpdate("CREATE TABLE people (id INTEGER PRIMARY KEY, name TEXT, age INTEGER)");
         s.executeUpdate("INSERT INTO people (name, age) VALUES ('bo', 40), ('al', 35), ('cy', 20), ('di', 50)");
      }
   }

   @AfterEach
   void close() throws Exception {
      engine.disconnect();
   }

   private IResultSet query(String sql) throws Exception {
      return new StatementFactory().createStatement(conn, 1, sql).execute();
   }

   private static List<Object> column(IResultSet rs, int i) throws Exception {
      List<Object> values = new ArrayList<Object>();
      while (rs.next())
         values.add(rs.getValue(i));
      rs.close();
      return values;
   }

   private static List<String> names(IResultSet rs) throws Exception {
      List<String> names = new ArrayList<String>();
      for (ColumnInfo c : rs.getMetadata())
         names.add(c.getColumnName());
      return names;
   }

   @Test
   void selectRunsEndToEnd() throws Exception {
      IResultSet rs = query("SELECT name AS n FROM people WHERE age > 30 ORDER BY name LIMIT 2");
      assertEquals(List.of("n"), names(rs));
      assertEquals(List.of("al", "bo"), column(rs, 0));
      assertEquals(List.of("id", "name", "age"), names(query("SELECT * FROM people")));
   }

   @Test
   void queryExecutorBindsParameters() throws Exception {
      QueryParameterCollection params = new QueryParameterCollection();
      params.add(new QueryParameter("@minage", Types.INTEGER, 45));
      IResultSet rs = new QueryExecutor(SqlParser.Parse("SELECT name FROM people WHERE age > @minage"), params).execute(engine);
      assertEquals(List.of("di"), column(rs, 0));
   }

   @Test
   void queryPassthroughSendsTheTextUnchanged() throws Exception {
      conn.setConnectionProperty("QueryPassthrough", "true");
      // SQLite's own COLLATE, which the parser does not read, reaches the source as written.
      assertEquals(List.of("cy", "bo", "al"), column(query("SELECT name FROM people WHERE age < 45 ORDER BY name COLLATE NOCASE DESC"), 0));
   }
}
