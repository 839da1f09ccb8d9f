/*
 * Checks which parts of SELECT statements the capability evaluator reports as unsupported when
 * column types come from a real SQLite table. Each test starts from a fresh temporary database
 * holding only people. The evaluator's connection uses that database as its default data access.
 * canExecute returns a ResultInfo level plus a map from OperationRank to the offending parse
 * elements, and the tests compare those lists with elements taken from the same parsed statement.
 * The recurring case is a text column used in DISTINCT, WHERE, GROUP BY, ORDER BY, an aggregate or
 * a join condition.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.ILogger;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.OperationRank;
import cdata.sql.QueryParameterCollection;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SqlJoin;
import cdata.sql.SqlParser;

import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The capability evaluator over table people(id INTEGER, name VARCHAR(50), age INTEGER) of a
 * SQLite file, whose column types come from the SQLite metadata through the connection.
 */
class QueryCapabilityEvaluatorTest {
   @TempDir
   Path dir;

   private SQLiteDataAccess access;
   private QueryCapabilityEvaluator evaluator;

   @BeforeEach
   void open() throws Exception {
      // Only the connection string is set, and it points at a file under the per-test temporary
      // directory, so every test starts with its own database.
      Hashtable properties = new Hashtable();
      properties.put("connectionstring", "jdbc:sqlite:" + dir.resolve("p.db"));
      access = new SQLiteDataAccess(new CsvConnectionOptions(properties, null));
      access.connect();
      // The table is created through the same access the evaluator will use, so its metadata
      // lookup finds people with the declared column types.
      access.executeQuery(access.createStatement(new SQLQuery(SqlParser.Parse("CREATE TABLE people (id INTEGER, name VARCHAR(50), age INTEGER)"), 1)), new QueryParameterCollection(), 0);

      // The context carries no properties and no logger; it only hands the evaluator a default
      // data access.
      ConnectionContext connection = new ConnectionContext() {
         @Override
         public String[] listConnectionPropertyNames() {
            return new String[0];
         }

         @Override
         public String getConnectionProperty(String name) {
            return null;
         }

         @Override
         public void setConnectionProperty(String name, String value) {
         }

         @Override
         public ILogger getLogger() {
            return null;
         }
      };
      connection.setDefaultDataAccess(access);
      // The evaluator is built with null and gets its connection afterwards, so setConnection runs
      // before any canExecute call.
      evaluator = new QueryCapabilityEvaluator(null);
      evaluator.setConnection(connection);
   }

   @AfterEach
   void close() throws Exception {
      access.disconnect();
   }

   private IQueryEvaluationResult evaluate(String sql) throws Exception {
      return evaluator.canExecute(new SQLQuery(SqlParser.Parse(sql), 1));
   }

   /**
    * Gives null when the rank has no list, and getUnsupportedOperations is itself null for a
    * complete result, so this is used only where a list is expected.
    */
   private static List<Object> listed(IQueryEvaluationResult result, OperationRank rank) {
      return result.getUnsupportedOperations().get(rank);
   }

   @Test
   void distinctOverATextColumnIsPartialAndAPlainQueryComplete() throws Exception {
      // The parser is kept so the expected list holds the very select-list element the evaluator
      // saw, rather than an element from a separate parse.
      SqlParser parser = SqlParser.Parse("SELECT DISTINCT name FROM people");
      IQueryEvaluationResult result = evaluator.canExecute(new SQLQuery(parser, 1));
      assertEquals(ResultInfo.Partial, result.getResultInfo());
      assertEquals(List.of(parser.getSelect().getColumns().get(0)), listed(result, OperationRank.SelectListItem));

      // id and age are INTEGER, so nothing is listed and the map stays null rather than empty.
      result = evaluate("SELECT id FROM people WHERE age > 1");
      assertEquals(ResultInfo.Complete, result.getResultInfo());
      assertEquals(null, result.getUnsupportedOperations());
      // Without a table there is no metadata, which counts as supported.
      assertEquals(ResultInfo.Complete, evaluate("SELECT DISTINCT name").getResultInfo());
   }

   @Test
   void textColumnsInClausesAndPositionFunctionsArePartial() throws Exception {
      // Inside WHERE an equality is folded into the WHERE marker, a <> is listed itself.
      assertSame(QueryMarkers.whereMarker, listed(evaluate("SELECT id FROM people WHERE name = 'a'"), OperationRank.Where).get(0));
      SqlParser parser = SqlParser.Parse("SELECT id FROM people WHERE name <> 'a'");
      List<Object> where = listed(evaluator.canExecute(new SQLQuery(parser, 1)), OperationRank.Where);
      // For <> the list holds the criteria element first and the marker second, in that order.
      assertEquals(List.of(parser.getSelect().getCriteria(), SentinelValues.UNSUPPORTED_MARKER), where);

      // There is one entry each: the grouping on name here, and the ordering on name in the next
      // query.
      assertEquals(1, listed(evaluate("SELECT name FROM people GROUP BY name"), OperationRank.Grouping).size());
      assertEquals(1, listed(evaluate("SELECT id FROM people ORDER BY name"), OperationRank.OrderBy).size());
      parser = SqlParser.Parse("SELECT id FROM people WHERE NOT (name = 'a')");
      // The NOT wraps the equality, so the listed element is the whole negated criteria rather
      // than the WHERE marker alone.
      assertTrue(listed(evaluator.canExecute(new SQLQuery(parser, 1)), OperationRank.Where).contains(parser.getSelect().getCriteria()));

      // A position function fails whatever its arguments; an aggregate is judged by its column.
      assertEquals(ResultInfo.Partial, evaluate("SELECT CHARINDEX('a', 'abc') FROM people").getResultInfo());
      assertEquals(ResultInfo.Partial, evaluate("SELECT COUNT(name) FROM people").getResultInfo());
      // Every referenced column here is INTEGER, so the aggregate, the grouping and the ordering
      // are all accepted.
      assertEquals(ResultInfo.Complete, evaluate("SELECT COUNT(id) FROM people GROUP BY age ORDER BY age").getResultInfo());
   }

   @Test
   void aFailingJoinConditionIsNone() throws Exception {
      IQueryEvaluationResult result = evaluate("SELECT p.id FROM people p JOIN people q ON p.name = q.name");
      // A failing join lowers the level to None rather than Partial, and the join itself is the
      // last Join entry.
      assertEquals(ResultInfo.None, result.getResultInfo());
      List<Object> joins = listed(result, OperationRank.Join);
      assertTrue(joins.get(joins.size() - 1) instanceof SqlJoin);

      // Comparing INTEGER columns in ON is accepted.
      assertEquals(ResultInfo.Complete, evaluate("SELECT p.id FROM people p JOIN people q ON p.id = q.age").getResultInfo());

      // A parenthesised join is judged by every join inside it.
      assertEquals(ResultInfo.Complete, evaluate("SELECT p.id FROM (people p JOIN people q ON p.id = q.age)").getResultInfo());
      SqlParser parser = SqlParser.Parse("SELECT p.id FROM (people p JOIN people q ON p.id = q.age JOIN people r ON q.name = r.name)");
      result = evaluator.canExecute(new SQLQuery(parser, 1));
      assertEquals(ResultInfo.None, result.getResultInfo());
      // When a join inside parentheses fails, the listed element is the statement's table under
      // SubSelect, not the join under Join.
      assertEquals(List.of(parser.getSelect().getTable()), listed(result, OperationRank.SubSelect));
   }
}
