/*
 * Checks that SqliteDialect turns SQL into text a real SQLite file runs, and that it refuses
 * column drops and alters. build parses with the dialect, fails the test on any parse failure, and
 * writes the statement back out with a builder for the same dialect. The first test compares the
 * built text with expected strings and then runs it over JDBC on a temporary file. The second test
 * expects the refusals as parse failures and as a throw from the dialect itself.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.Dialect;
import cdata.sql.DropColumnAction;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumnDefinition;
import cdata.sql.SqlParser;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SqliteDialectTest {
   private static final Dialect DIALECT = new SqliteDialect();

   /**
    * The same dialect parses and builds, so the test sees what the dialect alone makes of the
    * text.
    */
   private static String build(String sql) throws Exception {
      SqlParser parser = SqlParser.Parse(sql, DIALECT);
      assertNull(parser.getFailedParseException());
      return SqlBuilder.createBuilder(DIALECT).build(parser.getStatement());
   }

   @Test
   void builtTextRunsOnASqliteFile(@TempDir Path folder) throws Exception {
      String add = build("ALTER TABLE t ADD c INTEGER NOT NULL DEFAULT 0");
      assertEquals("ALTER TABLE \"t\" ADD \"c\" INTEGER NOT NULL DEFAULT 0", add);
      assertEquals("ALTER TABLE \"t\" ADD \"d\" TEXT", build("ALTER TABLE t ADD COLUMN d TEXT"));
      // Only built here; it is run later, once table t has column c.
      String select = build("SELECT -(c), \"a\"\"b\" FROM (SELECT c, 1 AS \"a\"\"b\" FROM t ORDER BY c OFFSET 1) q");
      try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("test.db"));
           Statement statement = connection.createStatement()) {
         statement.execute("CREATE TABLE t (id INTEGER)");
         statement.execute(build("CREATE TABLE s (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)"));
         statement.execute("INSERT INTO t (id) VALUES (1), (2)");
         // Must follow the inserts: the NOT NULL column gives both existing rows DEFAULT 0, and
         // the UPDATE then copies id into c.
         statement.execute(add);
         statement.execute("UPDATE t SET c = id");
         // With c = 1 and 2 ordered by c, OFFSET 1 skips c = 1 and leaves one row: -(c) is -2 and
         // the quoted column is 1.
         ResultSet rs = statement.executeQuery(select);
         assertTrue(rs.next());
         assertEquals(-2, rs.getInt(1));
         assertEquals(1, rs.getInt(2));
         assertFalse(rs.next());
      }
   }

   @Test
   void alteringOrDroppingAColumnIsRefused() throws Exception {
      // The drop is refused while parsing, so Parse returns and reports a CacheMissException
      // instead of throwing.
      Exception parsed = SqlParser.Parse("ALTER TABLE t DROP COLUMN c", DIALECT).getFailedParseException();
      assertInstanceOf(CacheMissException.class, parsed);
      assertEquals("The Sqlite does not support drop column action.", parsed.getMessage());
      assertInstanceOf(CacheMissException.class, SqlParser.Parse("ALTER TABLE t ALTER COLUMN c int", DIALECT).getFailedParseException());
      SqlCollection<SqlColumnDefinition> definitions = new SqlCollection<SqlColumnDefinition>();
      definitions.add(new SqlColumnDefinition());
      // Building a drop action by hand is refused too, this time by throwing.
      assertThrows(CacheMissException.class, () -> DIALECT.buildAlterAction(new DropColumnAction(definitions, false)));
   }
}
