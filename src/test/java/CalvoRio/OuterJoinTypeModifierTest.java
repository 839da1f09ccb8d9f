/*
 * Tests OuterJoinPromoter, which turns outer joins into inner joins when they are named by the
 * alias paths held in a NullableAliasSet. promote() parses the query, builds the set from the
 * given paths, asserts that modify reports true and returns the rewritten statement text.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.SqlParser;

import org.junit.jupiter.api.Test;

class OuterJoinTypeModifierTest {
   private static final String CHAIN =
         "SELECT * FROM a LEFT JOIN b ON a.id = b.id LEFT JOIN c ON b.id = c.id WHERE c.x = 1";

   private static String promote(String sql, String[]... paths) throws Exception {
      SqlParser parser = SqlParser.Parse(sql);
      // With no paths the set stays null, and the unchanged-statement check below shows modify
      // still reports true.
      NullableAliasSet set = null;
      if (paths.length > 0) {
         set = new NullableAliasSet();
         for (String[] path : paths) {
            set.addAliases(path);
         }
      }
      assertTrue(new OuterJoinPromoter(set).modify(parser));
      return parser.getStatement().toString();
   }

   @Test
   void onlyTheNamedOuterJoinBecomesInner() throws Exception {
      // The b-to-c join is named by b, the table on its left, in any case.
      assertEquals("SELECT * FROM [a] LEFT JOIN [b] ON [a].[id] = [b].[id] INNER JOIN [c] ON [b].[id] = [c].[id]"
            + " WHERE [c].[x] = 1", promote(CHAIN, new String[] {"B"}));
      // The expected text is the parse-only rendering, so only the bracket quoting the parser adds
      // differs from the source query.
      assertEquals(SqlParser.Parse(CHAIN).getStatement().toString(), promote(CHAIN));
   }

   @Test
   void joinsInsideANestedJoinAreNamedByItsAliasFirst() throws Exception {
      // The path n, b reaches inside the nested join aliased n and turns its FULL join to INNER,
      // while the path a turns the outer RIGHT join to INNER.
      assertEquals("SELECT * FROM [a] INNER JOIN ([b] INNER JOIN [c] ON [b].[id] = [c].[id]) AS [n] ON [a].[id] = [n].[id]",
            promote("SELECT * FROM a RIGHT JOIN (b FULL JOIN c ON b.id = c.id) n ON a.id = n.id",
                  new String[] {"n", "b"}, new String[] {"a"}));
      // A bare b does not reach the join nested under n, so both joins keep their outer types.
      assertEquals("SELECT * FROM [a] RIGHT JOIN ([b] FULL JOIN [c] ON [b].[id] = [c].[id]) AS [n] ON [a].[id] = [n].[id]",
            promote("SELECT * FROM a RIGHT JOIN (b FULL JOIN c ON b.id = c.id) n ON a.id = n.id",
                  new String[] {"b"}));
   }
}
