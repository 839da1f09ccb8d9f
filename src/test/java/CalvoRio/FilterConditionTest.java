/*
 * Checks FilterCondition.matches for LIKE patterns and plain comparisons, with an empty context
 * table.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class FilterConditionTest {
   private final Hashtable<String, String> context = new Hashtable<>();

   @Test
   void likeMatchesTheWholeInputWithWildcards() throws Exception {
      // % matches any run of characters, including none, and the pattern must cover the whole
      // input.
      FilterCondition like = new FilterCondition(0, FilterCondition.OP_LIKE, "ab%");
      assertTrue(like.matches("abc", context));
      assertTrue(like.matches("ab", context));
      assertFalse(like.matches("xab", context));
      // A null input does not match.
      assertFalse(like.matches(null, context));
      // the value's other characters are taken literally
      FilterCondition mail = new FilterCondition(0, FilterCondition.OP_LIKE, "a.b(c%");
      assertTrue(mail.matches("a.b(cd", context));
      assertFalse(mail.matches("axb(cd", context));
   }

   @Test
   void comparisonsReadTheStoredValueAsTheLeftSide() throws Exception {
      // With b stored, input c passes GREATER and input a does not.
      assertTrue(new FilterCondition(0, FilterCondition.GREATER, "b").matches("c", context));
      assertFalse(new FilterCondition(0, FilterCondition.GREATER, "b").matches("a", context));
      assertTrue(new FilterCondition(0, FilterCondition.NOT_EQUAL, "b").matches("a", context));
      // An unrecognized operator string ends in EvaluationException.
      assertThrows(EvaluationException.class, () -> new FilterCondition(0, "~", "b").matches("b", context));
   }
}
