/*
 * Runs each structural rewriter or normalization option on parsed SQL and checks the rebuilt text,
 * which quotes every identifier in brackets. Before each test a fresh SQLite file gets two small
 * tables: t, and u whose tid points at t.id. Where a rewrite must keep the meaning, the original
 * text and the rewritten text both run on SQLite and their flattened rows are compared. Bracket
 * quoting is valid SQLite, so the rebuilt text runs as it is.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cdata.sql.ColumnInfo;
import cdata.sql.IDataMetadata;
import cdata.sql.NormalizationOption;
import cdata.sql.NormalizationOptions;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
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
   /**
    * JUnit supplies a new directory for each test, so every test starts from an empty database
    * file.
    */
   @TempDir
   Path dir;
   private Connection db;
   /**
    * Rewriters receive this list for the errors they report; annotateTableNames expects its
    * ambiguity error to land here rather than be thrown.
    */
   private final List<Exception> errors = new ArrayList<Exception>();

   @BeforeEach
   void open() throws Exception {
      db = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("r.db"));
      try (Statement st = db.createStatement()) {
         st.executeUpdate("CREATE TABLE t (id INTEGER PRIMARY KEY, a INTEGER, b TEXT, c TEXT)");
         // Two rows share a = 3 and b = 'x', so the DISTINCT, GROUP BY and a = 3 cases have
         // duplicate values to fold.
         st.executeUpdate("INSERT INTO t VALUES (1, 3, 'x', 'p'), (2, 1, 'y', 'q'), (3, 3, 'x', 'r'), (4, 2, 'z', 's')");
         st.executeUpdate("CREATE TABLE u (id INTEGER PRIMARY KEY, tid INTEGER, v INTEGER)");
         // u has two rows for tid 1, one for tid 3 and none for t ids 2 and 4, so joins both
         // multiply and drop outer rows, and correlated aggregates meet empty groups.
         st.executeUpdate("INSERT INTO u VALUES (1, 1, 10), (2, 1, 20), (3, 3, 30)");
      }
   }

   @AfterEach
   void close() throws Exception {
      db.close();
   }

   /**
    * Flattens a result to text with commas between columns and a semicolon after each row, for
    * example "1,x;2,y;". A SQL NULL is appended as the text "null". The comparison depends on row
    * order, so both queries must return rows in the same order.
    */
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
      // No metadata is passed, so these rewriters work from the statement alone; the context is
      // built from the same statement that is changed in place.
      rewriter.rewrite(stmt, null, RewriteContext.create(stmt));
      assertEquals(expected, stmt.toString());
      // The original text runs, not the parsed one, so the rewrite is checked against the SQL as
      // written.
      assertEquals(rows(sql), rows(expected));
   }

   @Test
   void concatFlattenOption() throws Exception {
      SqlParser parser = SqlParser.Parse("SELECT CONCAT(CONCAT(a, b), c) AS s FROM t UNION SELECT CONCAT(b, CONCAT(c, CONCAT(a, b))) FROM t");
      // normalize returns the failures it collected; a size of 0 means none was reported.
      assertEquals(0, parser.normalize(NormalizationOption.buildNormalizationOption(new String[] {"ConcatFlatten"}), null).size());
      // Nested CONCATs flatten on both sides of the UNION and keep their left-to-right order:
      // CONCAT(b, CONCAT(c, CONCAT(a, b))) becomes CONCAT(b, c, a, b).
      assertEquals("SELECT CONCAT([a], [b], [c]) AS [s] FROM [t] UNION SELECT CONCAT([b], [c], [a], [b]) FROM [t]", parser.getStatement().toString());
   }

   @Test
   void distinctLimitNests() throws Exception {
      // The DISTINCT select and its WHERE move into NESTED_QUERY1, while ORDER BY and LIMIT stay
      // outside, so the limit counts distinct values: a values 3,1,3,2 give 1,2,3 and LIMIT 2
      // leaves "1;2;".
      sameRows(new DistinctLimitRewriter(null, errors), "SELECT DISTINCT a FROM t WHERE id > 0 ORDER BY a LIMIT 2",
         "SELECT * FROM (SELECT DISTINCT [a] FROM [t] WHERE [id] > 0) AS [NESTED_QUERY1] ORDER BY [a] LIMIT 2");
   }

   @Test
   void formulaAliasesPerUnionSide() throws Exception {
      // Only formulas without an alias are named c1, c2, … in select order; plain columns and
      // COUNT(*) AS n keep their form. On the second UNION side only the formula in the first
      // position gets c1, and the literals are left alone.
      sameRows(new FormulaAliasRewriter(null, errors), "SELECT UPPER(b), a, COUNT(*) AS n, LOWER(c) FROM t GROUP BY b, a, c UNION SELECT UPPER(c), 1, 2, 3 FROM t",
         "SELECT UPPER([b]) AS [c1], [a], COUNT(*) AS [n], LOWER([c]) AS [c2] FROM [t] GROUP BY [b], [a], [c] UNION SELECT UPPER([c]) AS [c1], 1, 2, 3 FROM [t]");
   }

   @Test
   void nestedQueriesRewrittenFirst() throws Exception {
      // Each nested select numbers its own aliases from c1: the FROM sub-query and the IN
      // sub-query inside it both get c1.
      sameRows(new FormulaAliasRewriter(null, errors), "SELECT * FROM (SELECT UPPER(b) FROM t WHERE id IN (SELECT MAX(id) FROM u)) q",
         "SELECT * FROM (SELECT UPPER([b]) AS [c1] FROM [t] WHERE [id] IN (SELECT MAX([id]) AS [c1] FROM [u])) AS [q]");
   }

   @Test
   void constantGroupByDropped() throws Exception {
      // Grouping only by the constant alias k is dropped, because every row falls into one group
      // and COUNT(*) is 4 either way.
      sameRows(new GroupByEliminator(null, errors), "SELECT 1 AS k, COUNT(*) FROM t GROUP BY k",
         "SELECT 1 AS [k], COUNT(*) FROM [t]");
      // With a real column also in the list, the GROUP BY stays as written.
      sameRows(new GroupByEliminator(null, errors), "SELECT 1 AS k, COUNT(*) FROM t GROUP BY k, a",
         "SELECT 1 AS [k], COUNT(*) FROM [t] GROUP BY [k], [a]");
   }

   @Test
   void joinCriteriaPropagate() throws Exception {
      // The inner-join equality t.id = u.tid lets the filter t.id = 1 be copied as u.tid = 1; rows
      // are unchanged because the join already forces equal values.
      sameRows(new JoinCriteriaPropagator(null, errors), "SELECT t.b, u.v FROM t JOIN u ON t.id = u.tid WHERE t.id = 1",
         "SELECT [t].[b], [u].[v] FROM [t] INNER JOIN [u] ON [t].[id] = [u].[tid] WHERE [t].[id] = 1 AND [u].[tid] = 1");
   }

   @Test
   void outerJoinNotPropagated() throws Exception {
      // Under a LEFT JOIN nothing is copied: t.id 2 has no u rows and yields y,null, and an added
      // u.tid = 2 would remove that row.
      sameRows(new JoinCriteriaPropagator(null, errors), "SELECT t.b, u.v FROM t LEFT JOIN u ON t.id = u.tid WHERE t.id = 2",
         "SELECT [t].[b], [u].[v] FROM [t] LEFT JOIN [u] ON [t].[id] = [u].[tid] WHERE [t].[id] = 2");
   }

   @Test
   void joinFiltersMoveToWhere() throws Exception {
      // The non-join filter u.v > 10 moves from ON to WHERE and is ANDed after the existing t.a =
      // 3.
      sameRows(new JoinPushdownRewriter(null, errors), "SELECT t.b, u.v FROM t JOIN u ON t.id = u.tid AND u.v > 10 WHERE t.a = 3",
         "SELECT [t].[b], [u].[v] FROM [t] AS [t] INNER JOIN [u] ON [t].[id] = [u].[tid] WHERE [t].[a] = 3 AND [u].[v] > 10");
      // Across a chain each join's extra filter moves to WHERE in join order, and each ON keeps
      // only its column equality.
      sameRows(new JoinPushdownRewriter(null, errors), "SELECT t.b, u.v FROM t JOIN u ON t.id = u.tid AND u.v > 10 JOIN t t2 ON u.tid = t2.id JOIN u u2 ON t2.id = u2.tid AND u2.v < 30",
         "SELECT [t].[b], [u].[v] FROM [t] AS [t] INNER JOIN [u] AS [u] ON [t].[id] = [u].[tid] INNER JOIN [t] AS [t2] ON [u].[tid] = [t2].[id]"
         + " INNER JOIN [u] AS [u2] ON [t2].[id] = [u2].[tid] WHERE [u].[v] > 10 AND [u2].[v] < 30");
   }

   @Test
   void correlatedSubqueryToLeftJoin() throws Exception {
      // The correlated scalar SUM becomes a LEFT JOIN to a sub-query grouped by x.tid and joined
      // on tid, so t ids 2 and 4, which have no u rows, get NULL just as the sub-query gave them.
      sameRows(new CorrelatedSubqueryRewriter(null, errors), "SELECT id, (SELECT SUM(x.v) FROM u x WHERE x.tid = t.id) AS total FROM t ORDER BY id",
         "SELECT [id], [NESTED_QUERY1].[total] FROM [t] LEFT JOIN (SELECT SUM([x].[v]) AS [total], [x].[tid] FROM [u] AS [x] GROUP BY [x].[tid]) AS [NESTED_QUERY1] ON [NESTED_QUERY1].[tid] = [t].[id] ORDER BY [id]");
      // COUNT is wrapped in a CASE because the scalar COUNT gives 0 for t ids 2 and 4, while the
      // LEFT JOIN alone would give NULL there.
      sameRows(new CorrelatedSubqueryRewriter(null, errors), "SELECT id, (SELECT COUNT(*) FROM u x WHERE x.tid = t.id) AS n FROM t ORDER BY id",
         "SELECT [id], CASE WHEN [NESTED_QUERY1].[n] IS NOT NULL THEN [NESTED_QUERY1].[n] ELSE 0 END AS [n] FROM [t] LEFT JOIN (SELECT COUNT(*) AS [n], [x].[tid] FROM [u] AS [x] GROUP BY [x].[tid]) AS [NESTED_QUERY1] ON [NESTED_QUERY1].[tid] = [t].[id] ORDER BY [id]");
   }

   @Test
   void wildcardOverNestedQuery() throws Exception {
      // The wildcard expands to the nested query's columns, qualified by its alias q.
      sameRows(new WildcardExpander(null, errors), "SELECT * FROM (SELECT a, b FROM t) q ORDER BY a",
         "SELECT [q].[a], [q].[b] FROM (SELECT [a], [b] FROM [t]) AS [q] ORDER BY [a]");
   }

   @Test
   void wildcardFromMetadata() throws Exception {
      String sql = "SELECT t.*, u.v FROM t JOIN u ON t.id = u.tid";
      SqlStatement stmt = SqlParser.Parse(sql).getStatement();
      // The third constructor argument is true, and the metadata lambda supplies t's four columns,
      // which t.* needs.
      new WildcardExpander(null, errors, true).expandStatement(stmt, metadata, RewriteContext.create(stmt));
      // t.* becomes id, a, b, c in the order the metadata gives them; u.v stays as written.
      assertEquals("SELECT [t].[id], [t].[a], [t].[b], [t].[c], [u].[v] FROM [t] INNER JOIN [u] ON [t].[id] = [u].[tid]", stmt.toString());
      assertEquals(rows(sql), rows(stmt.toString()));
      SqlStatement dup = SqlParser.Parse("SELECT * FROM (SELECT a, b AS a FROM t) q").getStatement();
      // A nested select that yields two columns named a makes * ambiguous, and in this case
      // expandStatement throws.
      Exception e = assertThrows(Exception.class, () -> new WildcardExpander(null, errors).expandStatement(dup, null, RewriteContext.create(dup)));
      assertEquals("Column 'a' is ambiguous.", e.getMessage());
   }

   @Test
   void tableQualifierModes() throws Exception {
      SqlStatement stmt = SqlParser.Parse("SELECT t.a FROM t JOIN x.u ON t.id = u.tid").getStatement();
      // Missing parts are filled in: t gets both c and s, while x.u keeps its schema x and only
      // gains catalog c. Aliases are added, and the column references stay as they were.
      new SqlTableRewriter(null, SqlTableRewriter.MODE_QUALIFY_SOURCE).setCatalog("c").setSchema("s").rewriteStatement(stmt, null, null);
      assertEquals("SELECT [t].[a] FROM [c].[s].[t] AS [t] INNER JOIN [c].[x].[u] AS [u] ON [t].[id] = [u].[tid]", stmt.toString());
      // Stripping removes catalog and schema from every table and keeps the aliases.
      new SqlTableRewriter(null, SqlTableRewriter.MODE_STRIP_QUALIFIERS).rewriteStatement(stmt, null, null);
      assertEquals("SELECT [t].[a] FROM [t] AS [t] INNER JOIN [u] AS [u] ON [t].[id] = [u].[tid]", stmt.toString());
      stmt = SqlParser.Parse("SELECT t.a FROM c.s.t JOIN (c.s.u JOIN c.s.w ON u.id = w.uid) ON c.s.t.id = u.tid").getStatement();
      // Stripping also reaches tables inside a parenthesized join and the ON column c.s.t.id,
      // which becomes t.id.
      new SqlTableRewriter(null, SqlTableRewriter.MODE_STRIP_QUALIFIERS).rewriteStatement(stmt, null, null);
      assertEquals("SELECT [t].[a] FROM [t] AS [t] INNER JOIN ([u] AS [u] INNER JOIN [w] AS [w] ON [u].[id] = [w].[uid]) ON [t].[id] = [u].[tid]", stmt.toString());
      String cte = "WITH w AS (SELECT id FROM u) SELECT t.a FROM t JOIN w ON t.id = w.id";
      stmt = SqlParser.Parse(cte).getStatement();
      // The default schema main goes on real tables, including the one inside the CTE, but not on
      // the CTE name w; SQLite's main schema lets the result run.
      new SqlTableRewriter(null, SqlTableRewriter.MODE_DEFAULT_SCHEMA_SOURCE).setSchema("main").rewriteStatement(stmt, null, null);
      assertEquals("WITH [w] AS (SELECT [id] FROM [main].[u] AS [u]) SELECT [t].[a] FROM [main].[t] AS [t] INNER JOIN [w] ON [t].[id] = [w].[id]", stmt.toString());
      assertEquals(rows(cte), rows(stmt.toString()));
      // Mode 2 moves the catalog into the schema slot, in the columns as in the tables
      String sql = "SELECT main.x.t.b FROM main.x.t JOIN main.x.u ON main.x.t.id = main.x.u.tid WHERE main.x.u.v > 15";
      stmt = SqlParser.Parse(sql).getStatement();
      new SqlTableRewriter(null, SqlTableRewriter.MODE_STRIP_CATALOG).rewriteStatement(stmt, null, null);
      // Catalog main takes the schema slot and x is dropped, while the columns keep only
      // table.column.
      assertEquals("SELECT [t].[b] FROM [main].[t] AS [t] INNER JOIN [main].[u] AS [u] ON [t].[id] = [u].[tid] WHERE [u].[v] > 15", stmt.toString());
      // The unqualified query serves as the reference, since SQLite has no three-part names to run
      // the original with.
      assertEquals(rows("SELECT t.b FROM t JOIN u ON t.id = u.tid WHERE u.v > 15"), rows(stmt.toString()));
   }

   @Test
   void inSubqueryToJoin() throws Exception {
      String sql = "SELECT t.b FROM t WHERE t.id IN (SELECT u.tid FROM u WHERE u.v > 15) AND t.a = 3";
      SqlParser parser = SqlParser.Parse(sql);
      // An empty failure list prints as "[]". The IN sub-query becomes an inner join on the
      // compared columns, and its WHERE is ANDed before the outer criteria.
      assertEquals("[]", parser.normalize(NormalizationOption.buildNormalizationOption(new String[] {"CriteriaWithSubQuery"}), null).toString());
      String joined = parser.getStatement().toString();
      assertEquals("SELECT [t].[b] FROM [t] AS [t] INNER JOIN [u] AS [u] ON [t].[id] = [u].[tid] WHERE [u].[v] > 15 AND [t].[a] = 3", joined);
      // Only u rows 2 and 3 pass v > 15, one per tid, so the join adds no duplicates and both
      // sides give "x;x;".
      assertEquals(rows(sql), rows(joined));
      parser = SqlParser.Parse("SELECT b FROM s1.t WHERE id IN (SELECT tid FROM s2.u WHERE v > 15)");
      parser.normalize(NormalizationOption.buildNormalizationOption(new String[] {"CriteriaWithSubQuery"}), null);
      // With the tables schema-qualified, the columns take the schema.table qualifier of their
      // source table.
      assertEquals("SELECT [s1].[t].[b] FROM [s1].[t] AS [t] INNER JOIN [s2].[u] AS [u] ON [s1].[t].[id] = [s2].[u].[tid] WHERE [s2].[u].[v] > 15",
         parser.getStatement().toString());
      parser = SqlParser.Parse("SELECT t.b FROM t WHERE t.id > ANY (SELECT u.tid FROM u)");
      parser.normalize(NormalizationOption.buildNormalizationOption(new String[] {"CriteriaWithSubQuery"}), null);
      // A > ANY comparison is left as it was.
      assertEquals("SELECT [t].[b] FROM [t] WHERE [t].[id] > ANY (SELECT [u].[tid] FROM [u])", parser.getStatement().toString());
      parser = SqlParser.Parse("SELECT t.b FROM t WHERE t.id IN (SELECT MAX(u.tid) FROM u)");
      List<Exception> failed = parser.normalize(NormalizationOption.buildNormalizationOption(new String[] {"CriteriaWithSubQuery"}), null);
      // An aggregate IN sub-query can't be turned into a join; normalize returns the failure,
      // naming the sub-query, instead of throwing.
      assertEquals("Normalization is not supported for the SQL statement 'SELECT MAX([u].[tid]) FROM [u]'.", failed.get(0).getMessage());
   }

   /** The flags go in InfoUtilities.buildColumnFlags order: DB-guaranteed, owned, hidden, nullable, read-only, key, auto-increment. */
   private static ColumnInfo col(String name, boolean key) {
      // Integer column in which key sets the key flag and !key sets nullable, so key columns are
      // not nullable; the other flags are false.
      return new ColumnInfo(0, null, null, null, name, Types.INTEGER, 0, 0, 0, false, false, false, !key, false, key, false, null, null, new Hashtable<String, String>());
   }

   /**
    * The lambda ignores catalog and schema: t gets id, a, b, c, and any other table name gets u's
    * columns, with id as the key.
    */
   private final IDataMetadata metadata = (catalog, schema, table) -> "t".equalsIgnoreCase(table)
      ? new ColumnInfo[] {col("id", true), col("a", false), col("b", false), col("c", false)}
      : new ColumnInfo[] {col("id", true), col("tid", false), col("v", false)};

   @Test
   void semiJoinUpgradedOnKeys() throws Exception {
      String sql = "SELECT t.b FROM t WHERE t.id IN (SELECT u.id FROM u)";
      SqlStatement stmt = SqlParser.Parse(sql).getStatement();
      new SubQueryNormalizer(NormalizationOptions.SemiAntiJoinIN, null, errors).normalize(stmt, metadata, RewriteContext.create(stmt));
      // u.id is u's key, so each t row matches at most one u row and a plain inner join gives the
      // same rows.
      assertEquals("SELECT [t].[b] FROM [t] AS [t] INNER JOIN [u] AS [u] ON [t].[id] = [u].[id]", stmt.toString());
      assertEquals(rows(sql), rows(stmt.toString()));
      stmt = SqlParser.Parse("SELECT t.b FROM t WHERE t.id IN (SELECT u.tid FROM u)").getStatement();
      new SubQueryNormalizer(NormalizationOptions.SemiAntiJoinIN, null, errors).normalize(stmt, metadata, RewriteContext.create(stmt));
      // tid is not a key and tid 1 appears twice, so the join stays LEFT SEMI to avoid repeating t
      // rows.
      assertEquals("SELECT [t].[b] FROM [t] AS [t] LEFT SEMI JOIN [u] AS [u] ON [t].[id] = [u].[tid]", stmt.toString());
      // A key equality under OR leaves other inner rows matching one outer row: the join stays semi
      stmt = SqlParser.Parse("SELECT t.b FROM t WHERE EXISTS (SELECT u.id FROM u WHERE u.id = t.id OR u.v > 15)").getStatement();
      new SubQueryNormalizer(NormalizationOptions.SemiAntiJoinEXISTS, null, errors).normalize(stmt, metadata, RewriteContext.create(stmt));
      // The EXISTS sub-query's WHERE, OR and all, becomes the ON of the semi join.
      assertEquals("SELECT [t].[b] FROM [t] LEFT SEMI JOIN [u] ON [u].[id] = [t].[id] OR [u].[v] > 15", stmt.toString());
   }

   @Test
   void annotateTableNames() throws Exception {
      String sql = "SELECT b, v AS w FROM t JOIN u ON t.id = tid WHERE a = 3 ORDER BY w";
      SqlStatement stmt = SqlParser.Parse(sql).getStatement();
      new TableNameAnnotator(metadata, errors).normalize(stmt, RewriteContext.create(stmt));
      // Bare columns get their table from the metadata, and the ORDER BY alias w is left
      // unqualified.
      assertEquals("SELECT [t].[b], [u].[v] AS [w] FROM [t] INNER JOIN [u] ON [t].[id] = [u].[tid] WHERE [t].[a] = 3 ORDER BY [w]", stmt.toString());
      assertEquals(rows(sql), rows(stmt.toString()));
      stmt = SqlParser.Parse("SELECT b FROM t JOIN u ON id = tid").getStatement();
      new TableNameAnnotator(metadata, errors).normalize(stmt, RewriteContext.create(stmt));
      // id exists in both t and u, so the annotator records the ambiguity in errors.
      assertEquals("Column 'id' is ambiguous.", errors.get(0).getMessage());
   }

   @Test
   void catalogQualifierRemoved() throws Exception {
      SqlParser parser = SqlParser.Parse("SELECT c.s.t.a FROM c.s.t WHERE c.s.t.id = 1");
      assertEquals(0, parser.normalize(NormalizationOption.buildNormalizationOption(new String[] {"RemoveCatalogColumnQualifier"}), null).size());
      // Only column references lose the catalog; the FROM keeps c.s.t.
      assertEquals("SELECT [s].[t].[a] FROM [c].[s].[t] WHERE [s].[t].[id] = 1", parser.getStatement().toString());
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
      // IFNULL becomes a CASE on IS NOT NULL with the same alias, and SQLite gives the same rows.
      assertEquals("SELECT CASE WHEN [b] IS NOT NULL THEN [b] ELSE 'none' END AS [v] FROM [t]", ifnull);
      assertEquals(rows("SELECT IFNULL(b, 'none') AS v FROM t"), rows(ifnull));
      String insert = rule(new InsertFormulaRewriter(), "SELECT INSERT('abcdef', 2, 3, 'XY')");
      // INSERT(s, pos, len, new) becomes the prefix before pos, then new, then the rest from pos +
      // len: 'a' + 'XY' + 'ef' gives "aXYef". The column gets the alias INSERT.
      assertEquals("SELECT CONCAT(SUBSTRING('abcdef', 1, 2 - 1), 'XY', SUBSTRING('abcdef', 2 + 3)) AS [INSERT]", insert);
      assertEquals("aXYef;", rows(insert));
      String now = rule(new NowColumnRewriter(), "SELECT NOW() AS now FROM t");
      assertEquals("SELECT CURRENT_TIMESTAMP AS [now] FROM [t]", now);
      // The time differs between runs, so only the row count is checked: one per row of t, 4 in
      // all.
      assertEquals(4, rows(now).split(";").length);
      assertEquals("SELECT CURRENT_DATE AS [CURDATE]", rule(new CurDateRewriter(), "SELECT CURDATE()"));
      // CURTIME with an argument comes back unchanged.
      assertEquals("SELECT CURTIME(1)", rule(new CurTimeRewriter(), "SELECT CURTIME(1)"));
      assertEquals("SELECT CHAR_LENGTH(RTRIM([b])) AS [LENGTH] FROM [t]", rule(new LengthColumnRewriter(), "SELECT LENGTH(b) FROM t"));
      // The same LENGTH call is rewritten differently by the two rules.
      assertEquals("SELECT OCTET_LENGTH([b]) AS [LENGTH] FROM [t]", rule(new OctetLengthRewriter(), "SELECT LENGTH(b) FROM t"));
      assertEquals("SELECT STDEVP([a]) AS [s] FROM [t]", rule(new StddevVarianceRewriter(), "SELECT STDDEV(a) AS s FROM t"));
      // Lower-case stddev is left as it is in this case, while STDDEV becomes STDEVP.
      assertEquals("SELECT stddev([a]) FROM [t]", rule(new StddevVarianceRewriter(), "SELECT stddev(a) FROM t"));
      assertEquals("SELECT CAST(CONCAT('2024-01-02', ' ', '10:11:12') AS timestamp) AS [TIMESTAMP(2024-01-02, 10:11:12)]", rule(new TimestampCastRewriter(), "SELECT TIMESTAMP('2024-01-02', '10:11:12')"));
      // Only the two-argument TIMESTAMP is cast; the three-argument call is unchanged.
      assertEquals("SELECT TIMESTAMP('a', 'b', 'c')", rule(new TimestampCastRewriter(), "SELECT TIMESTAMP('a', 'b', 'c')"));
      String sql = "SELECT UPPER(IFNULL(b, 'n')) AS v FROM t WHERE LENGTH(c) = 1";
      SqlSelectStatement stmt = (SqlSelectStatement)SqlParser.Parse(sql).getStatement();
      ColumnRewriteRules rules = new ColumnRewriteRules(new IfNullRewriter(), new OctetLengthRewriter());
      // ExpressionWalker applies the rules inside nested expressions: the IFNULL inside UPPER and,
      // on the next line, the LENGTH in WHERE.
      stmt.getColumns().set(0, (SqlColumn)ExpressionWalker.rewrite(stmt.getColumns().get(0), null, rules));
      stmt.setCriteria((SqlConditionNode)ExpressionWalker.rewrite(stmt.getCriteria(), null, rules));
      assertEquals("SELECT UPPER(CASE WHEN [b] IS NOT NULL THEN [b] ELSE 'n' END) AS [v] FROM [t] WHERE OCTET_LENGTH([c]) = 1", stmt.toString());
      assertEquals(rows(sql), rows(stmt.toString()));
   }
}
