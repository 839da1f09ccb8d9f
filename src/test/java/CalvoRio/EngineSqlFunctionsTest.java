/*
 * Checks SQL functions the engine evaluates itself over SQLite when the source declines them. Each
 * test starts from a new file with a two-row table t holding an id, a name and a date as text.
 * ExecModel runs every query through run, which flattens the rows to "v1,v2;" text. Some tests
 * install a hook that declines only the formula columns of a SELECT. Without the hook, the
 * source's own evaluator decides what to decline, as for the position functions.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import cdata.sql.SqlColumn;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlParser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SQL functions the source does not run, evaluated by the engine over SQLite through the README's
 * start.
 */
class EngineSqlFunctionsTest {
   /**
    * A new directory per test gives each test its own database file.
    */
   @TempDir
   Path dir;

   private ConnectionContext conn;
   private ExecModel engine;

   @BeforeEach
   void open() throws Exception {
      conn = SqliteConnection.context(dir.resolve("f.db"));
      SQLiteDataAccess db = new SQLiteDataAccess(conn);
      db.connect();
      for (String sql : new String[] {"CREATE TABLE t (id INTEGER, name TEXT, d TEXT)",
            "INSERT INTO t VALUES (1, 'Robert', '2024-03-01'), (2, 'Al', '2023-12-31')"}) {
         db.executeQuery(db.createStatement(new SQLQuery(SqlParser.Parse(sql), 2)), null, 0);
      }
      engine = new ExecModel(conn, db);
      // The hook is left unset here, so each test either keeps the source's own evaluator or
      // installs declineFunctionColumns first.
      conn.setDefaultDataAccess(engine);
   }

   private String run(String sql) throws Exception {
      IResultSet rs = new QueryExecutor(SqlParser.Parse(sql), new QueryParameterCollection()).execute(engine);
      StringBuilder rows = new StringBuilder();
      while (rs.next()) {
         for (int i = 0; i < rs.getColumnCount(); i++) {
            rows.append(i == 0 ? "" : ",").append(rs.getValue(i));
         }
         rows.append(';');
      }
      return rows.toString();
   }

   /**
    * The source runs the query but declines its function columns, so the engine evaluates them.
    */
   @Test
   void functionsTheSourceDeclinesAreEvaluatedByTheEngine() throws Exception {
      declineFunctionColumns();
      // LEFT keeps "Rob" and REPLICATE gives "abab". DAYOFYEAR of 2024-03-01 is 31 + 29 + 1 = 61
      // in that leap year, and 2023-12-31 is day 365.
      assertEquals("1,Rob,abab,61;2,Al,abab,365;", run("SELECT id, LEFT(name, 3), REPLICATE('ab', 2), DAYOFYEAR(d) FROM t ORDER BY id"));
   }

   private void declineFunctionColumns() {
      conn.getDbOptions().config(DbOptions.QueryEvaluation, new IQueryEvaluation() {
         private IDataConnection connection;
         public void setConnection(IDataConnection c) { connection = c; }
         public IDataConnection getConnection() { return connection; }
         public IQueryEvaluationResult canExecute(SQLQuery query) { return declineFunctions(query); }
         public IQueryEvaluationResult canExecute(IDataStatement stmt) { return declineFunctions(stmt.getQuery()); }
         // Writes are answered Complete, so only the SELECT side is declined.
         public IQueryEvaluationResult canExecuteCUD(SQLQuery query) { return new DefaultQueryEvaluationResult(ResultInfo.Complete); }
      });
   }

   /**
    * The source's own evaluator declines the position functions (CHARINDEX, POSITION, INDEXOF,
    * ...), so the engine computes them over the rows the source sends.
    */
   @Test
   void positionFunctionsTheSourceDeclinesRunLocally() throws Exception {
      // POSITION finds 'O' in 'Robert' at 2, matching the lower-case o, and gives 0 for 'Al'; id
      // DESC puts 'Al' first.
      assertEquals("Al,0;Robert,2;", run("SELECT name, POSITION('O', name) FROM t ORDER BY id DESC"));
      // Only 'Robert' contains a 'b', so only that row passes.
      assertEquals("Robert;", run("SELECT name FROM t WHERE INDEXOF(name, 'b') > 0"));
   }

   /**
    * LOCATE(substring, string[, start]) is 1-based through the indexof formatter; 0 when not found.
    */
   @Test
   void locateFindsTheSubstringFromTheStart() throws Exception {
      declineFunctionColumns();
      // In 'Robert', 'b' is at 3, no 'b' appears from 4 on, and 't' is at 6. 'Al' has neither
      // letter, so every LOCATE gives 0.
      assertEquals("Robert,3,0,6;Al,0,0,0;", run("SELECT name, LOCATE('b', name), LOCATE('b', name, 4), LOCATE('t', name, 2) FROM t ORDER BY id"));
   }

   /**
    * Collects the formula columns of the SELECT. The answer is Complete when there are none, and
    * Partial otherwise, with those columns listed as unsupported elements and as SelectListItem
    * operations.
    */
   private static IQueryEvaluationResult declineFunctions(SQLQuery query) {
      List<Object> declined = new ArrayList<Object>();
      for (SqlColumn column : query.getQuery().getStatement().getColumns()) {
         if (column instanceof SqlFormulaColumn) {
            declined.add(column);
         }
      }
      DefaultQueryEvaluationResult result = new DefaultQueryEvaluationResult(declined.isEmpty() ? ResultInfo.Complete : ResultInfo.Partial);
      Hashtable<OperationRank, List<Object>> operations = new Hashtable<OperationRank, List<Object>>();
      // The operations list gets its own copy of the declined columns, separate from the list
      // given to setUnsupportedElements.
      operations.put(OperationRank.SelectListItem, new ArrayList<Object>(declined));
      result.setUnsupportedElements(declined);
      result.setUnsupportedOperations(operations);
      return result;
   }
}
