/*
 * Checks two join rewriters on parsed SQL: JoinInverter, steered by a JoinConversionException
 * whose detail names a table, swaps the operands of a join and flips its direction, and
 * MergeJoinDisabler adds EACH to joins that have a condition. Each call parses fresh text, so the
 * cases share no state.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.SqlParser;

import org.junit.jupiter.api.Test;

class RetryModifiersTest {
   private static final String CHAIN = "SELECT * FROM a LEFT JOIN b ON a.id = b.id INNER JOIN c ON b.id = c.id";

   /**
    * Joins the modify result and the rebuilt statement into one string, so one assertEquals checks
    * both whether anything changed and the SQL that came out.
    */
   private static String invert(String sql, Object detail) throws Exception {
      SqlParser parser = SqlParser.Parse(sql);
      JoinConversionException ex = new JoinConversionException(JoinConversionException.Reason.JOIN_INVERSION, detail);
      boolean changed = new JoinInverter(parser.getStatement(), ex, NullTracer.instance()).modify(parser);
      return changed + " " + parser.getStatement();
   }

   @Test
   void inversionSwapsTheNamedJoinAndKeepsTheRestOfTheChain() throws Exception {
      // The upper-case detail "B" still selects the join to b: FROM a LEFT JOIN b becomes FROM b
      // RIGHT JOIN a, with the ON text and the following INNER JOIN unchanged.
      assertEquals("true SELECT * FROM [b] RIGHT JOIN [a] ON [a].[id] = [b].[id] INNER JOIN [c] ON [b].[id] = [c].[id]",
            invert(CHAIN, "B"));
      // Only the first join of a chain can be inverted; without a detail only RIGHT joins are.
      assertEquals("false " + SqlParser.Parse(CHAIN).getStatement(), invert(CHAIN, "c"));
      assertEquals("false " + SqlParser.Parse(CHAIN).getStatement(), invert(CHAIN, null));
      assertEquals("true SELECT * FROM [u] LEFT JOIN [t] ON [t].[id] = [u].[id]",
            invert("SELECT * FROM t RIGHT JOIN u ON t.id = u.id", null));
   }

   @Test
   void mergeJoinDisablerMarksEveryConditionedJoinOnce() throws Exception {
      SqlParser parser = SqlParser.Parse("SELECT * FROM a JOIN (b JOIN c ON b.id = c.id) n ON a.id = n.id");
      assertTrue(new MergeJoinDisabler().modify(parser));
      assertEquals("SELECT * FROM [a] AS [a] INNER JOIN EACH ([b] AS [b] INNER JOIN EACH [c] ON [b].[id] = [c].[id]) AS [n]"
            + " ON [a].[id] = [n].[id]", parser.getStatement().toString());
      // A second pass over the same parser reports no change, so joins that already carry EACH are
      // not marked again.
      assertFalse(new MergeJoinDisabler().modify(parser));
   }
}
