/*
 * Exercises WildcardColumnResolver, a rewrite rule built around a nested query aliased s. The
 * table helper parses an inner SELECT and wraps it as a subquery table. The text helper puts a
 * rewritten expression into the first column of SELECT x FROM t, so the result can be compared as
 * printed SQL. The tests call appliesTo and apply with a column and its enclosing expression,
 * where null stands for top level.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlWildcardColumn;

import org.junit.jupiter.api.Test;

class WildcardColumnResolverTest {
   private static SqlTable table(String sql) throws Exception {
      SqlSelectStatement inner = (SqlSelectStatement) SqlParser.Parse(sql).getSelect();
      // The alias s is what the rule uses to qualify columns.
      return new SqlTable.NestedQueryBuilder(inner).setAlias("s").build();
   }

   private static String text(SqlExpression e) throws Exception {
      SqlSelectStatement select = (SqlSelectStatement) SqlParser.Parse("SELECT x FROM t").getSelect();
      // Replacing column 0 of a parsed query reuses that query's printer, so results read as
      // bracket-quoted SQL.
      select.getColumns().set(0, (cdata.sql.SqlColumn) e);
      return select.toString();
   }

   @Test
   void swapsInTheFormulaAnAliasNamesAndQualifiesOtherColumns() throws Exception {
      WildcardColumnResolver rule = new WildcardColumnResolver(table("SELECT UPPER(a) AS b, c AS d FROM t"));
      SqlGeneralColumn b = new SqlGeneralColumn("b");
      assertTrue(rule.appliesTo(b, null));
      // b is the alias of UPPER(a), so the formula is put back under the name b.
      assertEquals("SELECT UPPER([a]) AS [b] FROM [t]", text(rule.apply(b, null)));
      // d aliases the plain column c, so it becomes s.c, still named d.
      assertEquals("SELECT [s].[c] AS [d] FROM [t]", text(rule.apply(new SqlGeneralColumn("d"), null)));
      // e is not among the inner columns, so it is only qualified with s.
      assertEquals("SELECT [s].[e] FROM [t]", text(rule.apply(new SqlGeneralColumn("e"), null)));
      // Inside an expression the column is only qualified.
      assertEquals("SELECT [s].[b] FROM [t]", text(rule.apply(b, b)));
      assertFalse(rule.appliesTo(new SqlWildcardColumn(), new cdata.sql.SqlFormulaColumn("COUNT", new cdata.sql.SqlCollection<>())));
      WildcardColumnResolver joined = new WildcardColumnResolver(table("SELECT UPPER(a) AS b FROM t JOIN u ON t.k = u.k"));
      // When the inner query has a join, the column comes back as the very same object.
      assertSame(b, joined.apply(b, null));
   }
}
