/*
 * Runs queries through ExecModel over a SQLite file in a temporary directory. A query evaluation
 * marks every statement as only partly supported, so the planner's strategies, not the source,
 * settle each result. open builds the table and the engine before each test, run executes a parsed
 * statement and flattens its rows to text, and close disconnects the engine afterwards.
 */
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

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Queries the source runs only in part (its evaluation lists an empty WHERE, so the level is
 * Where), answered through ExecModel by the planner's strategies over SQLite.
 */
class PlannerStrategyTest {
   @TempDir
   Path dir;
   private ExecModel engine;

   @BeforeEach
   void open() throws Exception {
      // Each test gets its own database file, because dir is a fresh temporary directory for each
      // test.
      ConnectionContext conn = SqliteConnection.context(dir.resolve("p.db"));
      SQLiteDataAccess db = new SQLiteDataAccess(conn);
      // The table is created and filled through the data access directly, before the evaluation
      // below is installed.
      db.connect();
      for (String sql : new String[] {"CREATE TABLE people (id INTEGER, name TEXT)",
            "INSERT INTO people VALUES (1, 'al'), (2, 'bo')"}) {
         db.executeQuery(db.createStatement(new SQLQuery(SqlParser.Parse(sql), 2)), null, 0);
      }
      // Every form of canExecute, including the one for changes, returns the same partial result.
      conn.getDbOptions().config(DbOptions.QueryEvaluation, new IQueryEvaluation() {
         private IDataConnection connection;
         public void setConnection(IDataConnection c) { connection = c; }
         public IDataConnection getConnection() { return connection; }
         public IQueryEvaluationResult canExecute(SQLQuery query) { return partial(); }
         public IQueryEvaluationResult canExecute(IDataStatement stmt) { return partial(); }
         public IQueryEvaluationResult canExecuteCUD(SQLQuery query) { return partial(); }
      });
      engine = new ExecModel(conn, db);
      // Queries given to this context are then routed through the engine instead of straight to
      // SQLite.
      conn.setDefaultDataAccess(engine);
   }

   private static IQueryEvaluationResult partial() {
      DefaultQueryEvaluationResult result = new DefaultQueryEvaluationResult(ResultInfo.Partial);
      Hashtable<OperationRank, List<Object>> ranks = new Hashtable<OperationRank, List<Object>>();
      // An empty list under Where is what marks the result as partial at the Where level.
      ranks.put(OperationRank.Where, new ArrayList<Object>());
      result.setUnsupportedOperations(ranks);
      return result;
   }

   @AfterEach
   void close() throws Exception {
      engine.disconnect();
   }

   /**
    * Values are joined by commas and each row ends with a semicolon, so the whole people table
    * reads "1,al;2,bo;".
    */
   private String run(SqlParser parser) throws Exception {
      IResultSet rs = new QueryExecutor(parser, new QueryParameterCollection()).execute(engine);
      StringBuilder rows = new StringBuilder();
      while (rs.next()) {
         for (int i = 0; i < rs.getColumnCount(); i++) {
            rows.append(i == 0 ? "" : ",").append(rs.getValue(i));
         }
         rows.append(';');
      }
      rs.close();
      return rows.toString();
   }

   @Test
   void constantEngineFunctionsAreComputedOrFolded() throws Exception {
      assertEquals("ab;", run(SqlParser.Parse("SELECT CONCAT('a', 'b') AS x")));
      // CASE NULL matches no WHEN, since NULL equals nothing, so the ELSE value b comes back.
      assertEquals("b;", run(SqlParser.Parse("SELECT CASE NULL WHEN 1 THEN 'a' ELSE 'b' END")));
      // Only row 2 has the name bo, the value that CONCAT('b', 'o') yields.
      assertEquals("bo;", run(SqlParser.Parse("SELECT name FROM people WHERE name = CONCAT('b', 'o')")));
   }

   @Test
   void compositeSelectIsReadInPagesAndPutBackInOrder() throws Exception {
      SqlSelectStatement query = (SqlSelectStatement) SqlParser.Parse("SELECT id, name FROM people ORDER BY id").getStatement();
      // The composite query, with one slice holding name, must give the same rows in ORDER BY id
      // order as the plain query.
      assertEquals("1,al;2,bo;", run(new SqlParser(new CompositeSelectStatement(query, new String[][]{{"name"}}))));
      // A CompositeStatement carries no slices, and executing it fails with this message.
      Exception e = assertThrows(Exception.class, () -> run(new SqlParser(new CompositeStatement(query))));
      assertEquals("Incorrect slicing parameters.", e.getMessage());
   }

   /**
    * SliceStatementRewriter's example: slices {a,b},{x},{c} over a, b, c, d give the pages [a,b],
    * [c] and [d], and the paged query reads the same rows as the whole one.
    */
   @Test
   void slicesGroupTheTablesColumnsIntoPages() throws Exception {
      new QueryExecutor(SqlParser.Parse("CREATE TABLE t (a INTEGER, b TEXT, c TEXT, d INTEGER)"), new QueryParameterCollection()).execute(engine).close();
      new QueryExecutor(SqlParser.Parse("INSERT INTO t VALUES (1, 'x', 'y', 4)"), new QueryParameterCollection()).execute(engine).close();
      SqlSelectStatement query = (SqlSelectStatement) SqlParser.Parse("SELECT t.a, t.b, t.c, t.d FROM t").getStatement();
      String[][] slices = {{"a", "b"}, {"x"}, {"c"}};
      // Only validateParameters and groupColumnsBySlice are called here, so the constructor is
      // given no arguments.
      CompositeSelectStrategy rewriter = new CompositeSelectStrategy(null, null, null);
      rewriter.validateParameters(new CompositeSelectStatement(query, slices));
      List<cdata.sql.SqlCollection<cdata.sql.SqlColumn>> groups = new ArrayList<>();
      List<String> pages = new ArrayList<>();
      // groups and pages are filled with one entry per page each.
      rewriter.groupColumnsBySlice(query, groups, pages);
      List<String> names = new ArrayList<>();
      for (cdata.sql.SqlCollection<cdata.sql.SqlColumn> group : groups) {
         StringBuilder g = new StringBuilder();
         group.forEach(c -> g.append(c.getColumnName()));
         names.add(g.toString());
      }
      assertEquals(List.of("ab", "c", "d"), names);
      assertEquals(List.of("page0", "page1", "page2"), pages);
      assertEquals("1,x,y,4;", run(SqlParser.Parse("SELECT t.a, t.b, t.c, t.d FROM t")));
      // The paged query must read the same single row as the plain query on the line before it.
      assertEquals("1,x,y,4;", run(new SqlParser(new CompositeSelectStatement(query, slices))));
   }
}
