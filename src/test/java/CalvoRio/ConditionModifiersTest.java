/*
 * Runs two parse-tree rewrites on parsed SQL and compares the re-rendered statement, in which
 * identifiers come back bracketed; each modify call is expected to report true.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.SqlParser;

import org.junit.jupiter.api.Test;

class ConditionModifiersTest {

   @Test
   void negationIsPushedToTheComparisons() throws Exception {
      // NOT (a > 1 AND b = 2) becomes a <= 1 OR b <> 2 by De Morgan's law.
      SqlParser parser = SqlParser.Parse("SELECT * FROM t WHERE NOT (a > 1 AND b = 2)");
      assertTrue(new NegationPushdownModifier().modify(parser));
      assertEquals("SELECT * FROM [t] WHERE [a] <= 1 OR [b] <> 2", parser.getStatement().toString());
   }

   @Test
   void repeatedLiteralsLeaveAnInList() throws Exception {
      // Only the second numeric 1 is dropped; the string '1' counts as a different literal, and
      // both ? parameters stay.
      SqlParser parser = SqlParser.Parse("SELECT * FROM t WHERE a > 0 AND a IN (1, 2, 1, '1', ?, ?)");
      assertTrue(new SqlInListDeduplicator().modify(parser));
      assertEquals("SELECT * FROM [t] WHERE [a] > 0 AND [a] IN (1, 2, '1', ?, ?)", parser.getStatement().toString());
   }
}
