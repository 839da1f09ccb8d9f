package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.DbOptions;
import cdata.sql.IDataConnection;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluation;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.OperationRank;
import cdata.sql.QueryParameterCollection;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Queries whose source declines one clause, answered through ExecModel over SQLite: the rewrite
 * rule of that level picks what is sent, the engine does the rest, and the rows are SQLite's own.
 * The source declines the clause only in the statement as written; it runs what the rule sends,
 * and leaves to the engine a statement over a nested query.
 */
class PushdownRuleTest {
   @TempDir
   Path dir;
   private ExecModel engine;
   private OperationRank declined;
   private String written;
   private final List<String> sent = new ArrayList<String>();

   private IQueryEvaluationResult evaluate(SqlStatement statement) {
      sent.add(statement.toString());
      SqlSelectStatement select = (SqlSelectStatement) statement;
      if (select.getTable().isNestedQueryTable()) {
         return new DefaultQueryEvaluationResult(ResultInfo.None);
      }
      if (!statement.toString().equals(written)) {
         return new DefaultQueryEvaluationResult(ResultInfo.Complete);
      }
      DefaultQueryEvaluationResult result = new DefaultQueryEvaluationResult(ResultInfo.Partial);
      Hashtable<OperationRank, List<Object>> ranks = new Hashtable<OperationRank, List<Object>>();
      List<Object> elements = new ArrayList<Object>();
      elements.add(declined == OperationRank.Grouping ? GroupingOperation.AGGREGATE : select.getColumns().get(0));
      ranks.put(declined, declined == OperationRank.OrderBy ? new ArrayList<Object>() : elements);
      result.setUnsupportedOperations(ranks);
      return result;
   }

   private String run(OperationRank rank, String sql, String... options) throws Exception {
      Hashtable<Object, Object> properties = new Hashtable<Object, Object>();
      properties.put("providername", "org.sqlite.JDBC");
      properties.put("connectionstring", "jdbc:sqlite:" + dir.resolve("r.db"));
      for (String option : options) {
         properties.put(option, "false");
      }
      CsvConnectionOptions conn = new CsvConnectionOptions(properties, null);
      SQLiteDataAccess db = new SQLiteDataAccess(conn);
      conn.getDbOptions().config(DbOptions.QueryEvaluation, new IQueryEvaluation() {
         private IDataConnection connection;
         public void setConnection(IDataConnection c) { connection = c; }
         public IDataConnection getConnection() { return connection; }
         public IQueryEvaluationResult canExecute(SQLQuery query) { return evaluate(query.getQuery().getStatement()); }
         public IQueryEvaluationResult canExecute(IDataStatement stmt) { return evaluate(stmt.getQuery().getQuery().getStatement()); }
         public IQueryEvaluationResult canExecuteCUD(SQLQuery query) { return new DefaultQueryEvaluationResult(ResultInfo.None); }
      });
      engine = new ExecModel(conn, db);
      conn.setDefaultDataAccess(engine);
      SqlRewriteRule.resetAliasCounter();
      declined = rank;
      written = SqlParser.Parse(sql).getStatement().toString();
      sent.clear();
      IResultSet rs = new QueryExecutor(SqlParser.Parse(sql), new QueryParameterCollection()).execute(engine);
      StringBuilder rows = new StringBuilder();
      while (rs.next()) {
         rows.append(rs.getValue(0)).append(',').append(rs.getValue(1)).append(';');
      }
      rs.close();
      return rows.toString();
   }

   private String sqlite(String sql) throws Exception {
      StringBuilder rows = new StringBuilder();
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("r.db")); ResultSet rs = c.createStatement().executeQuery(sql)) {
         while (rs.next()) {
            rows.append(rs.getString(1)).append(',').append(rs.getString(2)).append(';');
         }
      }
      return rows.toString();
   }

   @BeforeEach
   void fill() throws Exception {
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("r.db")); Statement s = c.createStatement()) {
         s.executeUpdate("CREATE TABLE t (k TEXT, v INTEGER)");
         s.executeUpdate("INSERT INTO t VALUES ('b', 1), ('a', 2), ('b', 5), ('c', 1), ('a', 0)");
      }
   }

   @AfterEach
   void close() throws Exception {
      engine.disconnect();
   }

   @Test
   void orderByDeclinedIsSentWithoutItAndSortedByTheEngine() throws Exception {
      String sql = "SELECT k, v FROM t ORDER BY v DESC, k";
      String rows = run(OperationRank.OrderBy, sql);
      assertEquals(sqlite(sql), rows);
      assertTrue(sent.contains("SELECT [k], [v] FROM [t]"), sent.toString());
      engine.disconnect();
      // Grouped rows short of their ORDER BY are not sent: the engine groups and sorts.
      String grouped = "SELECT k, COUNT(*) AS c FROM t GROUP BY k ORDER BY c DESC, k";
      assertEquals(sqlite(grouped), run(OperationRank.OrderBy, grouped));
   }

   @Test
   void groupingDeclinedIsAggregatedPerSliceAndRolledUp() throws Exception {
      String sql = "SELECT k, COUNT(*) FROM t GROUP BY k ORDER BY k";
      String rows = run(OperationRank.Grouping, sql);
      assertEquals(sqlite(sql), rows);
      // The source groups each slice; the engine sums the slices' counts per group.
      assertEquals("SELECT [k] AS [k], COUNT(*) AS [HPC01234567891000] FROM [t] GROUP BY [k]", sent.get(sent.size() - 1));
      assertTrue(sent.get(sent.size() - 2).startsWith("SELECT [t].[k] AS [k], SUM([t].[HPC01234567891000]) AS [COUNT(*)] FROM ("));
   }

   /**
    * A select-list formula the source declines is sent as the columns it reads; ORDER BY, GROUP BY
    * and HAVING on it are left to the engine, which computes it under its alias.
    */
   @Test
   void declinedFormulaIsComputedByTheEngineUnderItsAlias() throws Exception {
      String sorted = "SELECT CONCAT(k, '!') AS u, v FROM t ORDER BY CONCAT(k, '!') DESC, v";
      String rows = run(OperationRank.SelectListItem, sorted);
      assertEquals(sqlite(sorted), rows);
      assertTrue(sent.contains("SELECT [k], [v] FROM [t]"), sent.toString());
      engine.disconnect();

      String grouped = "SELECT CONCAT(k, '!') AS u, COUNT(*) AS n FROM t GROUP BY CONCAT(k, '!') HAVING COUNT(*) > 1 ORDER BY u DESC";
      rows = run(OperationRank.SelectListItem, grouped);
      assertEquals(sqlite(grouped), rows);
      assertTrue(sent.contains("SELECT [k] FROM [t]"), sent.toString());
      engine.disconnect();

      // With the ORDER BY replacement off the rule sends nothing, and the engine reads the table.
      rows = run(OperationRank.SelectListItem, sorted, "ReplaceAliasInOrderBy");
      assertEquals(sqlite(sorted), rows);
      assertFalse(sent.contains("SELECT [k], [v] FROM [t]"), sent.toString());
   }
}
