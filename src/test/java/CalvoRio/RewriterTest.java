package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cdata.sql.NormalizationOption;
import cdata.sql.SqlColumn;
import cdata.sql.SqlParser;
import cdata.sql.SqlStatement;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The structural rewriters: parse, rewrite, build the SQL text; where a rewrite keeps the
 * meaning, SQLite gives the same rows before and after.
 */
class RewriterTest {
   @TempDir
   Path dir;
   private Connection db;
   private final List<Exception> errors = new ArrayList<Exception>();

   @BeforeEach
   void open() throws Exception {
      db = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("r.db"));
      try (Statement st = db.createStatement()) {
         st.executeUpdate("CREATE TABLE t (id INTEGER PRIMARY KEY, a INTEGER, b TEXT, c TEXT)");
         st.executeUpdate("INSERT INTO t VALUES (1, 3, 'x', 'p'), (2, 1, 'y', 'q'), (3, 3, 'x', 'r'), (4, 2, 'z', 's')");
         st.executeUpdate("CREATE TABLE u (id INTEGER PRIMARY KEY, tid INTEGER, v INTEGER)");
         st.executeUpdate("INSERT INTO u VALUES (1, 1, 10), (2, 1, 20), (3, 3, 30)");
      }
   }

   @AfterEach
   void close() throws Exception {
      db.close();
   }

   private String rows(String sql) throws Exception {
      StringBuilder out = new StringBuilder();
      try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
         int n = rs.getMetaData().getColumnCount();
         while (rs.next()) {
            for (int i = 1; i <= n; i++)
               out.append(rs.getString(i)).append(i < n ? "," : ";");
         }
      }
      return out.toString();
   }

   /** Rewrites the statement, checks the text and that SQLite gives the same rows as before. */
   private void sameRows(SqlRewriter rewriter, String sql, String expected) throws Exception {
      SqlStatement stmt = SqlParser.Parse(sql).getStatement();
      rewriter.rewrite(stmt, null, RewriteContext.create(stmt));
      assertEquals(expected, stmt.toString());
      assertEquals(rows(sql), rows(expected));
   }

   @Test
   void concatFlattenOption() throws Exception {
      SqlParser parser = SqlParser.Parse("SELECT CONCAT(CONCAT(a, b), c) AS s FROM t UNION SELECT CONCAT(b, CONCAT(c, CONCAT(a, b))) FROM t");
      assertEquals(0, parser.normalize(NormalizationOption.buildNormalizationOption(new String[] {"ConcatFlatten"}), null).size());
      assertEquals("SELECT CONCAT([a], [b], [c]) AS [s] FROM [t] UNION SELECT CONCAT([b], [c], [a], [b]) FROM [t]", parser.getStatement().toString());
   }

   @Test
   void distinctLimitNests() throws Exception {
      sameRows(new DistinctLimitRewriter(null, errors), "SELECT DISTINCT a FROM t WHERE id > 0 ORDER BY a LIMIT 2",
         "SELECT * FROM (SELECT DISTINCT [a] FROM [t] WHERE [id] > 0) AS [NESTED_QUERY1] ORDER BY [a] LIMIT 2");
   }

   @Test
   void formulaAliasesPerUnionSide() throws Exception {
      sameRows(new FormulaAliasRewriter(null, errors), "SELECT UPPER(b), a, COUNT(*) AS n, LOWER(c) FROM t GROUP BY b, a, c UNION SELECT UPPER(c), 1, 2, 3 FROM t",
         "SELECT UPPER([b]) AS [c1], [a], COUNT(*) AS [n], LOWER([c]) AS [c2] FROM [t] GROUP BY [b], [a], [c] UNION SELECT UPPER([c]) AS [c1], 1, 2, 3 FROM [t]");
   }

   @Test
   void constantGroupByDropped() throws Exception {
      sameRows(new GroupByEliminator(null, errors), "SELECT 1 AS k, COUNT(*) FROM t GROUP BY k",
         "SELECT 1 AS [k], COUNT(*) FROM [t]");
      sameRows(new GroupByEliminator(null, errors), "SELECT 1 AS k, COUNT(*) FROM t GROUP BY k, a",
         "SELECT 1 AS [k], COUNT(*) FROM [t] GROUP BY [k], [a]");
   }

   /** The rule on the first select column, when it matches. */
   private String rule(ColumnRewriter rule, String sql) throws Exception {
      SqlStatement stmt = SqlParser.Parse(sql).getStatement();
      SqlColumn column = stmt.getColumns().get(0);
      if (rule.matches(column))
         stmt.getColumns().set(0, (SqlColumn)rule.rewrite(column));
      return stmt.toString();
   }

   @Test
   void dialectRules() throws Exception {
      String ifnull = rule(new IfNullRewriter(), "SELECT IFNULL(b, 'none') AS v FROM t");
      assertEquals("SELECT CASE WHEN [b] IS NOT NULL THEN [b] ELSE 'none' END AS [v] FROM [t]", ifnull);
      assertEquals(rows("SELECT IFNULL(b, 'none') AS v FROM t"), rows(ifnull));
      String insert = rule(new InsertFormulaRewriter(), "SELECT INSERT('abcdef', 2, 3, 'XY')");
      assertEquals("SELECT CONCAT(SUBSTRING('abcdef', 1, 2 - 1), 'XY', SUBSTRING('abcdef', 2 + 3)) AS [INSERT]", insert);
      assertEquals("aXYef;", rows(insert));
      String now = rule(new NowColumnRewriter(), "SELECT NOW() AS now FROM t");
      assertEquals("SELECT CURRENT_TIMESTAMP AS [now] FROM [t]", now);
      assertEquals(4, rows(now).split(";").length);
      assertEquals("SELECT CURRENT_DATE AS [CURDATE]", rule(new CurDateRewriter(), "SELECT CURDATE()"));
      assertEquals("SELECT CURTIME(1)", rule(new CurTimeRewriter(), "SELECT CURTIME(1)"));
      assertEquals("SELECT CHAR_LENGTH(RTRIM([b])) AS [LENGTH] FROM [t]", rule(new LengthColumnRewriter(), "SELECT LENGTH(b) FROM t"));
      assertEquals("SELECT OCTET_LENGTH([b]) AS [LENGTH] FROM [t]", rule(new OctetLengthRewriter(), "SELECT LENGTH(b) FROM t"));
      assertEquals("SELECT STDEVP([a]) AS [s] FROM [t]", rule(new StddevVarianceRewriter(), "SELECT STDDEV(a) AS s FROM t"));
      assertEquals("SELECT stddev([a]) FROM [t]", rule(new StddevVarianceRewriter(), "SELECT stddev(a) FROM t"));
      assertEquals("SELECT CAST(CONCAT('2024-01-02', ' ', '10:11:12') AS timestamp) AS [TIMESTAMP(2024-01-02, 10:11:12)]", rule(new TimestampCastRewriter(), "SELECT TIMESTAMP('2024-01-02', '10:11:12')"));
      assertEquals("SELECT TIMESTAMP('a', 'b', 'c')", rule(new TimestampCastRewriter(), "SELECT TIMESTAMP('a', 'b', 'c')"));
   }
}
