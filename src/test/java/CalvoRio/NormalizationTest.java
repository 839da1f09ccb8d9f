/*
 * Tests the rewrites SqlParser.normalize applies, one option at a time, and what the default set
 * sends to a SQLite source. Setup creates table t with four rows through a source subclass that
 * records every query text it builds in sent. normalized() applies the named options and returns
 * the rewritten statement. run() applies the defaults, executes through QueryExecutor over the
 * engine and joins each row's first value with semicolons. valueLists() normalizes against
 * connection options whose metadata source returns two columns that carry value lists.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.ColumnInfo;
import cdata.sql.IDataMetadata;
import cdata.sql.IResultSet;
import cdata.sql.NormalizationOption;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;

import java.nio.file.Path;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The normalizations SqlParser.normalize applies, one option at a time, over a SQLite source whose
 * metadata (key columns) the normalizers read through the connection.
 */
class NormalizationTest {
   @TempDir
   Path dir;
   private ConnectionContext conn;
   private ExecModel engine;
   private final List<String> sent = new ArrayList<String>();

   @BeforeEach
   void open() throws Exception {
      conn = SqliteConnection.context(dir.resolve("n.db"));
      SQLiteDataAccess source = new SQLiteDataAccess(conn) {
         @Override
         protected String buildQueryString(SQLQuery query) throws Exception {
            // Recording after the base class builds the text means sent holds exactly what the
            // source would run, in call order.
            String sql = super.buildQueryString(query);
            sent.add(sql);
            return sql;
         }
      };
      // The engine is wrapped over the recording source, made the connection's default data access
      // and connected before any test runs.
      engine = new ExecModel(conn, source);
      conn.setDefaultDataAccess(engine);
      engine.connect();
      for (String sql : new String[] {"CREATE TABLE t (id INTEGER PRIMARY KEY, a INTEGER, name TEXT, x INTEGER)",
            "INSERT INTO t VALUES (1, 1, 'abc', 5), (2, 2, 'abc', 7), (3, 1, 'abd', 1), (4, 3, 'abc', 2)"}) {
         // The setup statements go straight to the source rather than through the engine.
         source.executeQuery(source.createStatement(new SQLQuery(SqlParser.Parse(sql), 2)), null, 0);
      }
   }

   @AfterEach
   void close() throws Exception {
      engine.disconnect();
   }

   private String normalized(String sql, String... options) {
      SqlParser parser = SqlParser.Parse(sql);
      parser.normalize(NormalizationOption.buildNormalizationOption(options), conn);
      return parser.getStatement().toString();
   }

   /**
    * Rows come back as their first column followed by ';', so ids 1 and 2 give 1;2;.
    */
   private String run(String sql) throws Exception {
      SqlParser parser = SqlParser.Parse(sql);
      parser.normalize(NormalizationOption.buildNormalizationOption(NormalizationOption.DEFAULT_NORMALIZATIONS), conn);
      IResultSet rs = new QueryExecutor(parser, new QueryParameterCollection()).execute(engine);
      StringBuilder rows = new StringBuilder();
      while (rs.next())
         rows.append(rs.getValue(0)).append(';');
      return rows.toString();
   }

   @Test
   void defaultNormalizationsReachTheSource() throws Exception {
      // Rows with a in (1, 2) are ids 1, 2 and 3, and of these only ids 1 and 2 have name abc,
      // giving 1;2;.
      assertEquals("1;2;", run("SELECT id FROM t WHERE a IN (1, 2, 1) AND name LIKE 'abc' ORDER BY id"));
      // A text column's criteria stay with the engine (the capability check declines them); the rest is sent
      assertEquals("1;2;3;", run("SELECT id FROM t WHERE a IN (1, 2, 1) ORDER BY id"));
      // The duplicate 1 was removed before the source built its text, so the query it saw reads IN
      // (1, 2). The message shows every recorded query if the check fails.
      assertTrue(sent.toString().contains("IN (1, 2)"), sent.toString());
      // Grouping by a gives sums 5+1=6 for a=1, 7 for a=2 and 2 for a=3, so HAVING s > 5 keeps a=1
      // and a=2.
      assertEquals("1;2;", run("SELECT a, SUM(x) AS s FROM t GROUP BY a HAVING s > 5 ORDER BY a"));
   }

   @Test
   void eachOptionRewritesItsClause() {
      // Numeric 1 and string '1' count as different values, so both stay and order of first
      // appearance is kept. The repeated parameter @p in NOT IN is left as written.
      assertEquals("SELECT * FROM [t] WHERE [a] IN (1, 2, '1') AND [a] NOT IN (@p, @p)", normalized("SELECT * FROM t WHERE a IN (1, 2, 1, '1') AND a NOT IN (@p, @p)", "DeduplicateInListValues"));
      // Only a pattern with no % or _ becomes an equality; the wildcard patterns stay as LIKE.
      assertEquals("SELECT * FROM [t] WHERE [name] = 'abc' OR [name] LIKE 'a%' OR [name] LIKE 'a_c'", normalized("SELECT * FROM t WHERE name LIKE 'abc' OR name LIKE 'a%' OR name LIKE 'a_c'", "TransformLikeToEquals"));
      // ISNULL is removed only around id, the primary key read through the connection's metadata,
      // while the same call around a stays.
      assertEquals("SELECT * FROM [t] WHERE [id] = 5 AND ISNULL([a], 0) = 5", normalized("SELECT * FROM t WHERE ISNULL(id, 0) = 5 AND ISNULL(a, 0) = 5", "MinimizeIsnullKeyColumn"));
      // The alias s in HAVING is replaced by the aggregate it names.
      assertEquals("SELECT [a], SUM([x]) AS [s] FROM [t] GROUP BY [a] HAVING SUM([x]) > 1", normalized("SELECT a, SUM(x) AS s FROM t GROUP BY a HAVING s > 1", "ResolveHavingAlias"));
      // The string 'n' matches a select alias and becomes a column reference. 'zz' matches nothing
      // and is dropped from ORDER BY.
      assertEquals("SELECT [a] AS [n] FROM [t] ORDER BY [n]", normalized("SELECT a AS n FROM t ORDER BY 'n', 'zz'", "StrExprOrderBy"));
      // The constant sum 1 + 2 is folded to 3.
      assertEquals("SELECT [a] FROM [t] WHERE [a] > 3", normalized("SELECT a FROM t WHERE a > 1 + 2", "MinimizeCriteria"));
      // UPDATE and DELETE take MinimizeCriteria's StatementModifier path
      assertEquals("UPDATE [t] SET [a] = 1 WHERE [id] = 5", normalized("UPDATE t SET a = 1 WHERE ISNULL(id, 0) = 5", "MinimizeCriteria"));
   }

   @Test
   void errorsAreCollectedAndTheOtherOptionsStillRun() {
      SqlParser parser = SqlParser.Parse("SELECT * FROM t WHERE (a, x) IN (SELECT id FROM t) AND a IN (1, 1)");
      // The errors are returned as a list rather than thrown, so the options after a failing one
      // still run.
      List<Exception> errors = parser.normalize(NormalizationOption.buildNormalizationOption(
            new String[] {"CheckInSubqueryColumns", "DeduplicateInListValues"}), conn);
      assertEquals(1, errors.size());
      assertEquals("An IN subquery must return the same number of columns as the left expression.", errors.get(0).getMessage());
      // The failing IN subquery is left as it was, while DeduplicateInListValues still reduced IN
      // (1, 1) to IN (1).
      assertEquals("SELECT * FROM [t] WHERE ([a], [x]) IN (SELECT [id] FROM [t]) AND [a] IN (1)", parser.getStatement().toString());
   }

   /** Column status lists "Open,Closed" and column a "1,5,9" in their metadata. */
   @Test
   void valueListsInMetadataSimplifyConditions() throws Exception {
      // status = 'x' names no listed value and drops out. In the IN list, 'open' matches Open
      // regardless of case and takes the listed spelling, while 'x' is removed. a = 1 is a listed
      // value and stays.
      assertEquals("SELECT * FROM [t] WHERE [status] IN ('Open') OR [a] = 1",
            valueLists("SELECT * FROM t WHERE status = 'x' OR status IN ('open', 'x') OR a = 1"));
      // Any non-null status differs from the unlisted 'x', so the test becomes IS NOT NULL. a > 3
      // matches the listed 5 and 9 and is kept.
      assertEquals("SELECT * FROM [t] WHERE [status] IS NOT NULL AND [a] > 3", valueLists("SELECT * FROM t WHERE status <> 'x' AND a > 3"));
      // Listed a values 1, 5 and 9 satisfy neither a > 9 nor a <= 0, so both drop. Inside the
      // subquery, status = 'q' can never hold and becomes 1 = 0.
      assertEquals("SELECT * FROM [t] WHERE [a] IN (SELECT [a] FROM [u] WHERE 1 = 0)",
            valueLists("SELECT * FROM t WHERE a > 9 OR a <= 0 OR a IN (SELECT a FROM u WHERE status = 'q')"));
      // NOT IN excludes both listed statuses, Open exactly and Closed regardless of case, so the
      // conjunction can never hold and the whole WHERE becomes 1 = 0.
      assertEquals("SELECT * FROM [t] WHERE 1 = 0", valueLists("SELECT * FROM t WHERE a = 1 AND status NOT IN ('Open', 'closed')"));
      // QueryEngineMode=CaseSensitive: 'open' is no listed value
      assertEquals("SELECT * FROM [t] WHERE [status] IN ('Closed')", valueLists("SELECT * FROM t WHERE status IN ('open', 'Closed')", "CaseSensitive"));
   }

   private static String valueLists(String sql, String... mode) throws Exception {
      // The column's extra properties carry a values entry holding the comma-separated list the
      // normalizer checks conditions against.
      ColumnInfo status = new ColumnInfo(0, null, null, "t", "status", Types.VARCHAR, 10, 0, 0, false, true, false, false, false, false, false, null, null, new Hashtable(Map.of("values", "Open,Closed")));
      ColumnInfo a = new ColumnInfo(1, null, null, "t", "a", Types.INTEGER, 10, 0, 0, false, true, false, false, false, false, false, null, null, new Hashtable(Map.of("values", "1,5,9")));
      // The metadata lambda ignores its three arguments, so the same two columns are reported for
      // any table lookup, including u in the subquery.
      CsvConnectionOptions listed = new CsvConnectionOptions(new Hashtable(), null) {
         @Override
         public IDataMetadata getMetadataSource() {
            return (c, s, n) -> new ColumnInfo[] {status, a};
         }
      };
      for (String m : mode)
         listed.setConnectionProperty("QueryEngineMode", m);
      SqlParser parser = SqlParser.Parse(sql);
      parser.normalize(NormalizationOption.buildNormalizationOption(new String[] {"MinimizeValueListCriteria"}), listed);
      return parser.getStatement().toString();
   }
}
