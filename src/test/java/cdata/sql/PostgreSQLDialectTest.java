/*
 * Tests the PostgreSQL dialect of the SQL parser and the DialectSqlBuilder that prints statements
 * back for that server. Parsing goes through one shared dialect, and the test fails if the parser
 * reports an exception. The last test rebuilds a series of DDL and query statements and checks the
 * printed ALTER COLUMN form. When a port is configured by system property or environment variable,
 * it then runs the statements in order on a live server. Finally it reads the resulting column
 * length back from information_schema.
 */
package cdata.sql;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

class PostgreSQLDialectTest {
   private static final Dialect DIALECT = new PostgreSQLDialect();

   private static SqlStatement parse(String sql) {
      SqlParser parser = SqlParser.Parse(sql, DIALECT);
      // A parse failure is stored on the parser rather than thrown, so it is asserted here.
      assertNull(parser.getFailedParseException());
      return parser.getStatement();
   }

   private static String setting(String name) {
      // The system property pg.name wins and falls back to the environment variable PG_NAME, so
      // port is looked up as pg.port, then PG_PORT.
      return System.getProperty("pg." + name, System.getenv("PG_" + name.toUpperCase()));
   }

   @Test
   void castSuffixBecomesCastAndNamesFoldToLowerCase() throws Exception {
      // x::int becomes CAST(x AS int), unquoted names fold to lower case while the quoted Q keeps
      // its case, and the cast to oid is dropped from the printed text.
      SqlSelectStatement select = (SqlSelectStatement)parse("SELECT x::int, Y::character varying(5) AS Z, \"Q\"::oid FROM T");
      SqlFormulaColumn cast = (SqlFormulaColumn)select.getColumns().get(0);
      assertEquals("CAST", cast.getColumnName());
      // Parameter 1 of the CAST formula holds the target type.
      assertEquals("int", cast.getParameters().get(1).evaluate().getValueAsString(null));
      assertEquals("SELECT CAST(\"x\" AS int), CAST(\"y\" AS character varying(5)) AS \"z\", \"Q\" FROM \"t\"", select.toString());
   }

   @Test
   void copyGivesTableColumnsPathAndOptions() throws Exception {
      SqlCopyFromStatement copy = (SqlCopyFromStatement)parse("COPY t (a, \"B\") FROM 'f.csv' WITH (FORMAT csv)");
      assertEquals("t", copy.getTable().getName());
      assertEquals("f.csv", copy.getFilePath());
      // The WITH options are kept as raw text.
      assertEquals("(FORMAT csv)", copy.getOptions().trim());
      assertEquals("COPY \"t\" (a, \"B\") FROM 'f.csv' WITH (FORMAT csv)", copy.toString());
      // The doubled quote is undone in the path and restored when the statement is printed.
      copy = (SqlCopyFromStatement)parse("COPY t FROM 'it''s.csv'");
      assertEquals("it's.csv", copy.getFilePath());
      assertEquals("COPY \"t\" FROM 'it''s.csv'", copy.toString());
   }

   @Test
   void alterTableTextRunsOnTheServer() throws Exception {
      // Each step depends on the ones before it: the column is added, widened to 20, renamed to D,
      // given a unique constraint, and then queried.
      String[] statements = {"CREATE TABLE Writer_T (Id integer, PRIMARY KEY (Id))", "ALTER TABLE writer_t ADD c varchar(5) DEFAULT 'x'",
         "ALTER TABLE writer_t ALTER COLUMN c TYPE varchar(20)", "ALTER TABLE writer_t RENAME COLUMN c TO \"D\"",
         "ALTER TABLE writer_t ADD CONSTRAINT u UNIQUE (\"D\")", "SELECT \"D\" FROM writer_t ORDER BY 1 OFFSET 1"};
      String[] built = new String[statements.length];
      for (int i = 0; i < statements.length; i++) {
         // Every statement is parsed and rebuilt as server text before any connection is made.
         built[i] = new CalvoRio.DialectSqlBuilder(DIALECT).build(parse(statements[i]));
      }
      // The TYPE form is printed as SET DATA TYPE.
      assertEquals("ALTER TABLE \"writer_t\" ALTER COLUMN \"c\" SET DATA TYPE varchar(20)", built[2]);
      assertEquals("ALTER TABLE \"writer_t\" ALTER COLUMN \"n\" SET DATA TYPE numeric(10,2)",
         new CalvoRio.DialectSqlBuilder(DIALECT).build(parse("ALTER TABLE writer_t ALTER COLUMN n TYPE numeric(10,2)")));
      // Without a port the live part is skipped, not failed.
      assumeTrue(setting("port") != null, "PG_PORT is not set");
      String url = "jdbc:postgresql://" + setting("host") + ":" + setting("port") + "/" + setting("database");
      try (Connection connection = DriverManager.getConnection(url, setting("user"), setting("password"));
           Statement statement = connection.createStatement()) {
         // The table is dropped first so that one left by an earlier run does not break CREATE.
         statement.execute("DROP TABLE IF EXISTS writer_t");
         for (String sql : built) {
            statement.execute(sql);
         }
         // The renamed column is stored as D because it was quoted, and its length shows the
         // widened varchar(20).
         ResultSet rs = statement.executeQuery("SELECT character_maximum_length FROM information_schema.columns WHERE table_name = 'writer_t' AND column_name = 'D'");
         assertTrue(rs.next());
         assertEquals(20, rs.getInt(1));
         statement.execute("DROP TABLE writer_t");
      }
   }
}
