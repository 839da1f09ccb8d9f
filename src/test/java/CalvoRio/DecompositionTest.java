/*
 * Checks that ExecModel still answers SQL correctly when the source will run none of it. Each test
 * starts with a fresh SQLite file holding three small tables: t, u and the empty e. The
 * connection's QueryEvaluation option is then set to a hook that answers None, and the engine
 * becomes the connection's default data access. Every check goes through run, which parses the
 * SQL, binds the given parameters and executes it through QueryExecutor on the engine. run then
 * flattens the rows into one string that is compared with the expected text.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.DbOptions;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluation;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Queries the source can run none of, decomposed by the engine over SQLite: one query per table,
 * then the joins, filters, grouping, ordering and paging done by RecursionHandler.
 */
class DecompositionTest {
   /**
    * JUnit gives each test its own empty directory, so every test starts from a new database file.
    */
   @TempDir
   Path dir;

   private ExecModel engine;

   /**
    * The source answers None for every query, so each goes to the decomposition executor.
    */
   @BeforeEach
   void open() throws Exception {
      ConnectionContext conn = SqliteConnection.context(dir.resolve("d.db"));
      SQLiteDataAccess db = new SQLiteDataAccess(conn);
      db.connect();
      // The rows are chosen to hit edge cases: t.a holds a duplicate 7 and a NULL, u.id repeats 2,
      // and e stays empty for the aggregate-on-no-rows checks.
      for (String sql : new String[] {"CREATE TABLE t (id INTEGER, a INTEGER, b TEXT)",
            "INSERT INTO t VALUES (1, 5, 'x'), (2, 7, 'y'), (3, 7, 'z'), (4, NULL, 'w')",
            "CREATE TABLE u (id INTEGER, c INTEGER)", "INSERT INTO u VALUES (1, 10), (2, 20), (2, 21)",
            "CREATE TABLE e (x INTEGER)"}) {
         // Setup statements go straight to the SQLite access object rather than through the
         // engine, so they do not depend on the hook installed below.
         db.executeQuery(db.createStatement(new SQLQuery(SqlParser.Parse(sql), 2)), null, 0);
      }
      // All three answers are None, for queries, statements and writes alike, so no part of a
      // query is handed to the source whole.
      conn.getDbOptions().config(DbOptions.QueryEvaluation, new IQueryEvaluation() {
         private IDataConnection connection;
         public void setConnection(IDataConnection c) { connection = c; }
         public IDataConnection getConnection() { return connection; }
         public IQueryEvaluationResult canExecute(SQLQuery query) { return new DefaultQueryEvaluationResult(ResultInfo.None); }
         public IQueryEvaluationResult canExecute(IDataStatement stmt) { return new DefaultQueryEvaluationResult(ResultInfo.None); }
         public IQueryEvaluationResult canExecuteCUD(SQLQuery query) { return new DefaultQueryEvaluationResult(ResultInfo.None); }
      });
      // The engine wraps the same SQLite access that created the tables, which it uses to fetch
      // each table's rows.
      engine = new ExecModel(conn, db);
      conn.setDefaultDataAccess(engine);
   }

   /**
    * Row text is "v1,v2;" per row; StringBuilder.append turns a null value into the word null,
    * which is how SQL NULLs appear in the expected strings.
    */
   private String run(String sql, QueryParameter... values) throws Exception {
      QueryParameterCollection params = new QueryParameterCollection();
      // Parameters are bound by the name each QueryParameter carries, matched to the @ markers in
      // the SQL.
      params.addAll(java.util.Arrays.asList(values));
      IResultSet rs = new QueryExecutor(SqlParser.Parse(sql), params).execute(engine);
      StringBuilder rows = new StringBuilder();
      while (rs.next()) {
         for (int i = 0; i < rs.getColumnCount(); i++) {
            rows.append(i == 0 ? "" : ",").append(rs.getValue(i));
         }
         rows.append(';');
      }
      return rows.toString();
   }

   @Test
   void decomposedSelectGivesWhatSqliteGives() throws Exception {
      // The join pairs t.id 1 with u row (1,10) and t.id 2 with both u rows for id 2. This gives
      // 5,10 then 7,20 and 7,21, and every a value passes a > 1.
      assertEquals("5,10;7,20;7,21;", run("SELECT t.a, u.c FROM t JOIN u ON t.id = u.id WHERE t.a > 1"));
      // Each OR branch is its own per-table query; a row both give comes once.
      assertEquals("2;3;", run("SELECT id FROM t WHERE a = 7 OR b = 'y' ORDER BY id"));
      // Grouping on a gives a=7 (ids 2 and 3, count 2, sum 5), a=NULL (id 4, count 1, sum 4) and
      // a=5 (id 1, count 1, sum 1). The ties at n=1 are ordered by a with the NULL group first.
      assertEquals("7,2,5;null,1,4;5,1,1;", run("SELECT a, COUNT(*) AS n, SUM(id) FROM t GROUP BY a HAVING COUNT(*) > 0 ORDER BY n DESC, a"));
      // An ORDER BY on the GROUP BY items is sorted by the grouped rows.
      assertEquals("z,1;y,1;x,1;w,1;", run("SELECT b, COUNT(*) FROM t GROUP BY b ORDER BY b DESC"));
      // The distinct values NULL, 5 and 7 sort with the NULL first; OFFSET 1 skips it and LIMIT 2
      // keeps 5 and 7.
      assertEquals("5;7;", run("SELECT DISTINCT a FROM t ORDER BY a LIMIT 2 OFFSET 1"));
      // UNION removes the repeated 7 from t and the sorted result runs from the NULL up to 21.
      assertEquals("null;5;7;10;20;21;", run("SELECT a FROM t UNION SELECT c FROM u ORDER BY 1"));
   }

   /**
    * A marker takes its value both in the per-table query sent to the source and where the
    * engine evaluates the condition itself.
    */
   @Test
   void parameterMarkersTakeTheValuesGiven() throws Exception {
      // Only the row with b = 'y' matches, which is id 2.
      assertEquals("2;", run("SELECT id FROM t WHERE b = @p", new QueryParameter("@p", java.sql.Types.VARCHAR, "y")));
      // With @n = 4, the only t row left by t.b = 'z' is id 3 (a = 7). The only u row left is c =
      // 10, and the ON test becomes 7 > 10 - 4, which holds.
      assertEquals("3;", run("SELECT t.id FROM t JOIN u ON t.a > u.c - @n WHERE t.b = 'z' AND u.c = 10", new QueryParameter("@n", java.sql.Types.INTEGER, 4)));
   }

   @Test
   void outerJoinsKeepUnmatchedRowsAndEmptyInputStillAggregates() throws Exception {
      // Only t.id 2 joined with u row (2,21) meets both ON conditions. The t rows 1, 3 and 4 come
      // out with a NULL c, and u rows (1,10) and (2,20) come out with a NULL t.id.
      assertEquals("1,null;2,21;3,null;4,null;null,10;null,20;", run("SELECT t.id, u.c FROM t FULL JOIN u ON t.id = u.id AND u.c > 20"));
      // The WHERE runs after the right join, so only u rows 20 and 21 remain, both matched by t.id
      // 2.
      assertEquals("2,20;2,21;", run("SELECT t.id, u.c FROM t RIGHT JOIN u ON t.id = u.id WHERE u.c > 10"));
      // An aggregate without GROUP BY over the empty table still yields one row: COUNT 0 and MAX
      // NULL.
      assertEquals("0,null;", run("SELECT COUNT(*), MAX(x) FROM e"));
      // a > 5 keeps ids 2 and 3; the NULL a of id 4 does not pass the comparison.
      assertEquals("2;", run("SELECT COUNT(*) FROM t WHERE a > 5"));
      assertEquals("3;", run("SELECT COUNT(*) FROM t JOIN u ON t.id = u.id"));
      // With GROUP BY over an empty table there are no groups and so no rows, unlike the ungrouped
      // aggregate above.
      assertEquals("", run("SELECT x, COUNT(*) FROM e GROUP BY x"));
   }

   @Test
   void binderChecksTheSelect() throws Exception {
      // The groups are 7 (count 2), 5 (count 1) and NULL (count 1); ORDER BY 2 DESC LIMIT 1 keeps
      // 7,2.
      assertEquals("7,2;", run("SELECT a, COUNT(*) FROM t GROUP BY a ORDER BY 2 DESC LIMIT 1"));
      // Each pair is a query and a fragment its error message must contain. The failures are a
      // non-aggregated column with no GROUP BY, id present in both t and u, and an ORDER BY
      // position past the two selected columns.
      for (String[] c : new String[][] {{"SELECT a, COUNT(*) FROM t", "invalid in the select list"},
            {"SELECT id FROM t, u", "ambiguous"}, {"SELECT a, b FROM t ORDER BY 3", "out of range"}}) {
         Exception e = assertThrows(Exception.class, () -> run(c[0]));
         // The message is lower-cased before the check, so only the wording is tested, not its
         // case.
         assertTrue(e.getMessage().toLowerCase().contains(c[1]), e.getMessage());
      }
   }

   @Test
   void setsPagingAndOuterJoinFilter() throws Exception {
      // t ids {1,2,3,4} intersected with u ids {1,2,2} give 1 and 2, with the duplicate 2
      // appearing once.
      assertEquals("1;2;", run("SELECT id FROM t INTERSECT SELECT id FROM u ORDER BY 1"));
      // EXCEPT drops the ids u also has, leaving 3 and 4.
      assertEquals("3;4;", run("SELECT id FROM t EXCEPT SELECT id FROM u ORDER BY 1"));
      assertEquals("2;3;", run("SELECT id FROM t ORDER BY id LIMIT 2 OFFSET 1"));
      // The WHERE on u.c runs after the left join, so the t rows left without a match (NULL c) are
      // dropped too, and only id 2 with c 20 remains.
      assertEquals("7,20;", run("SELECT t.a, u.c FROM t LEFT JOIN u ON t.id = u.id WHERE u.c = 20"));
      // t.b < 'y' keeps 'x' (id 1) and 'w' (id 4); only id 1 has a u row, giving 5,10.
      assertEquals("5,10;", run("SELECT t.a, u.c FROM t JOIN u ON t.b < 'y' AND t.id = u.id"));
      // The three joined rows sort by c as 10, 20, 21, and LIMIT 3 keeps all of them.
      assertEquals("1,10;2,20;2,21;", run("SELECT t.id, u.c FROM t JOIN u ON t.id = u.id ORDER BY u.c LIMIT 3"));
   }

   @Test
   void predicatesAndSubqueriesEvaluatedLocally() throws Exception {
      // The subquery gives ids 1, 2, 2; of those, only id 2 has a b starting with 'y'.
      assertEquals("2,y;", run("SELECT id, b FROM t WHERE id IN (SELECT id FROM u) AND b LIKE 'y%'"));
      // The uncorrelated scalar subquery is 21 for every row; id < 3 keeps ids 1 and 2.
      assertEquals("1,21;2,21;", run("SELECT id, (SELECT MAX(c) FROM u) FROM t WHERE id < 3"));
      // Row values compare position by position: (1,5) matches id 1, while (3,8) misses id 3
      // because its a is 7.
      assertEquals("1;", run("SELECT id FROM t WHERE (id, a) IN ((1, 5), (3, 8))"));
      // The subquery makes (1,'y'), (2,'y') and (2,'y'); only t row (2,'y') is in that set.
      assertEquals("2;", run("SELECT id FROM t WHERE (id, b) IN (SELECT id, 'y' FROM u)"));
      // The ids with a = 7 pass; id 4 has a NULL a, so NOT IN is unknown for it and the row is
      // left out.
      assertEquals("2;3;", run("SELECT id FROM t WHERE a NOT IN (5)"));
      // A correlated EXISTS runs per row with the row's value, alone or under NOT
      assertEquals("1;2;", run("SELECT id FROM t WHERE EXISTS (SELECT 1 FROM u WHERE u.id = t.id)"));
      // Only ids 1 and 2 have u rows, so the negated test keeps 3 and 4.
      assertEquals("3;4;", run("SELECT id FROM t WHERE NOT EXISTS (SELECT 1 FROM u WHERE u.id = t.id) ORDER BY id"));
      // The scalar subquery returns three rows where one value is needed, so execution fails
      // rather than picking one.
      Exception e = assertThrows(Exception.class, () -> run("SELECT (SELECT c FROM u) FROM t"));
      assertTrue(e.getMessage().contains("Cardinality violation"), e.getMessage());
   }
}
