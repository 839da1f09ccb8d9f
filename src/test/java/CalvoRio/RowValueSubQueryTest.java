/*
 * Builds a RowValueSubQuery over a real SQLite file and checks the literal IN or IS NOT DISTINCT
 * FROM text it renders from the sub-query's rows. The helper refills table v, makes an ExecModel
 * the connection's default data access, and wraps the sub-query in a criterion with no left side
 * before calling buildInClause.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.ComparisonType;
import cdata.sql.SQLQuery;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSubQueryExpression;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rows of a row-value sub-query, run on SQLite, written as the literal rows of an IN or
 * DISTINCT FROM clause.
 */
class RowValueSubQueryTest {
   @TempDir
   Path dir;

   /**
    * Called several times within one test against the same file.
    */
   private String inClause(ComparisonType type, String sql, int columns) throws Exception {
      ConnectionContext conn = SqliteConnection.context(dir.resolve("r.db"));
      SQLiteDataAccess db = new SQLiteDataAccess(conn);
      db.connect();
      // CREATE IF NOT EXISTS with DELETE leaves exactly the three rows on every call: a duplicate
      // (1, 'O''Brien') and one NULL.
      for (String s : new String[] {"CREATE TABLE IF NOT EXISTS v (a INTEGER, s TEXT)", "DELETE FROM v",
            "INSERT INTO v VALUES (1, 'O''Brien'), (2, NULL), (1, 'O''Brien')"}) {
         db.executeQuery(db.createStatement(new SQLQuery(SqlParser.Parse(s), 2)), null, 0);
      }
      ExecModel engine = new ExecModel(conn, db);
      conn.setDefaultDataAccess(engine);
      SqlSubQueryExpression sub = new SqlSubQueryExpression((SqlQueryStatement) SqlParser.Parse(sql).getStatement());
      PredicateNode in = new PredicateNode(new SqlCriteria(null, type, sub), null, null, false);
      SQLQuery outer = new SQLQuery(SqlParser.Parse("SELECT 1"), 1);
      QueryContext ctx = new QueryContext(conn, new QueryDefinition(new ConnectionStatement(conn, outer), outer, null, null));
      // columns is the row width the sub-query's rows are expected to have.
      return new RowValueSubQuery(sub, null, in, false, engine, ctx, SubQueryFilter.Mode.Uncorrelated, columns)
            .buildInClause(false);
   }

   @Test
   void writesDistinctRowsAsQuotedLiterals() throws Exception {
      // IN drops the row holding NULL and folds the duplicate. Values are written as quoted
      // strings, with the inner quote doubled.
      assertEquals("IN (('1','O''Brien'))", inClause(ComparisonType.IN, "SELECT a, s FROM v", 2));
      // IS NOT DISTINCT FROM keeps the NULL row and writes it as a bare NULL.
      assertEquals("IS NOT DISTINCT FROM (('1','O''Brien'),('2',NULL))", inClause(ComparisonType.NOT_DISTINCT_FROM, "SELECT a, s FROM v", 2));
      // An empty result gives null, not an empty list.
      assertEquals(null, inClause(ComparisonType.IN, "SELECT a, s FROM v WHERE a > 5", 2));
      // A one-column sub-query checked against a width of 2 is rejected.
      Exception e = assertThrows(Exception.class, () -> inClause(ComparisonType.IN, "SELECT a FROM v", 2));
      assertTrue(e.getMessage().startsWith("Unsupported or wrong sub-query: "), e.getMessage());
   }
}
