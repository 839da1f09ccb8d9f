/*
 * Checks SubqueryRewriter's merging of a derived table into its outer select. merge rewrites the
 * parser's own statement in place and returns the changed flag followed by the statement's text,
 * with bracket quoting. The nested flag decides whether derived tables inside derived tables are
 * merged too. Queries that must stay are expected to come back unchanged, with false.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.SqlParser;

import org.junit.jupiter.api.Test;

class SubqueryRewriterTest {
   private static String merge(String sql, boolean nested) throws Exception {
      SqlParser parser = SqlParser.Parse(sql);
      boolean changed = new SubqueryRewriter(parser, nested).modify(parser);
      // modify works on the parser's statement, so reading it afterwards shows the rewrite.
      return changed + " " + parser.getStatement();
   }

   @Test
   void plainDerivedTableIsMergedIntoTheOuterQuery() throws Exception {
      // x.k becomes x.a aliased k; the inner a > 1 joins the outer filter with AND, ORDER BY k
      // resolves to x.a, and t takes the alias x.
      assertEquals("true SELECT [x].[a] AS [k] FROM [t] AS [x] WHERE [x].[a] < 5 AND [x].[a] > 1 ORDER BY [x].[a]",
            merge("SELECT x.k FROM (SELECT a AS k FROM t WHERE a > 1) x WHERE x.k < 5 ORDER BY k", false));
      // * expands to the inner select list, keeping the alias c.
      assertEquals("true SELECT [x].[a], [x].[b] AS [c] FROM [t] AS [x]",
            merge("SELECT * FROM (SELECT a, b AS c FROM t) x", false));
      assertEquals("true SELECT UPPER([x].[b]) FROM [t] AS [x] GROUP BY [x].[b]",
            merge("SELECT UPPER(k) FROM (SELECT b AS k FROM t) x GROUP BY x.k", false));
   }

   @Test
   void derivedTablesThatDoMoreOrNameUnknownColumnsStay() throws Exception {
      // Each query is expected to stay unchanged even in nested mode: DISTINCT, GROUP BY, LIMIT, a
      // computed column, an unknown column z, or a join.
      for (String sql : new String[] {"SELECT * FROM (SELECT DISTINCT a FROM t) x",
            "SELECT * FROM (SELECT a FROM t GROUP BY a) x", "SELECT * FROM (SELECT a FROM t LIMIT 5) x",
            "SELECT * FROM (SELECT a + 1 AS b FROM t) x", "SELECT x.z FROM (SELECT a FROM t) x",
            "SELECT * FROM (SELECT a FROM t) x JOIN u ON x.a = u.a"}) {
         assertEquals("false " + SqlParser.Parse(sql).getStatement(), merge(sql, true), sql);
      }
   }

   @Test
   void onlyTheNestedModeMergesInsideDerivedTables() throws Exception {
      String sql = "SELECT y.a FROM (SELECT x.a FROM (SELECT a FROM t) x) y";
      // Nested mode folds both levels until only t remains, aliased y; without it nothing changes.
      assertEquals("true SELECT [y].[a] FROM [t] AS [y]", merge(sql, true));
      assertEquals("false " + SqlParser.Parse(sql).getStatement(), merge(sql, false));
   }
}
