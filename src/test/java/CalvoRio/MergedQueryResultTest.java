/*
 * Checks how MergedQueryResult combines the ResultInfo of two evaluations under each setting of
 * its two boolean flags, and how it joins their unsupported operations per rank.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cdata.sql.OperationRank;
import cdata.sql.ResultInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

class MergedQueryResultTest {
   /**
    * An evaluation with the given info and one unsupported Where operation, held in a modifiable
    * ArrayList.
    */
   private static DefaultQueryEvaluationResult result(ResultInfo info, Object whereElement) {
      DefaultQueryEvaluationResult result = new DefaultQueryEvaluationResult(info);
      Hashtable<OperationRank, List<Object>> ranks = new Hashtable<>();
      ranks.put(OperationRank.Where, new ArrayList<>(List.of(whereElement)));
      result.setUnsupportedOperations(ranks);
      return result;
   }

   @Test
   void combinesTwoEvaluations() {
      DefaultQueryEvaluationResult none = result(ResultInfo.None, "a");
      DefaultQueryEvaluationResult partial = result(ResultInfo.Partial, "b");
      DefaultQueryEvaluationResult complete = new DefaultQueryEvaluationResult(ResultInfo.Complete);

      // With the first flag set, None and Partial give Partial, and both Where lists are joined in
      // argument order.
      MergedQueryResult merged = new MergedQueryResult(none, partial, true, false);
      assertEquals(ResultInfo.Partial, merged.getResultInfo());
      assertEquals(List.of("a", "b"), merged.getUnsupportedOperations().get(OperationRank.Where));

      // With both flags clear the same pair gives None.
      assertEquals(ResultInfo.None, new MergedQueryResult(none, partial, false, false).getResultInfo());
      // Partial and Complete give Partial; Complete has no unsupported operations, so only b
      // remains.
      merged = new MergedQueryResult(partial, complete, false, false);
      assertEquals(ResultInfo.Partial, merged.getResultInfo());
      assertEquals(List.of("b"), merged.getUnsupportedOperations().get(OperationRank.Where));
      // Reversing the order still gives Partial.
      assertEquals(ResultInfo.Partial, new MergedQueryResult(complete, partial, false, false).getResultInfo());
      // Two Complete results with both flags set give None.
      assertEquals(ResultInfo.None, new MergedQueryResult(complete, complete, true, true).getResultInfo());
   }
}
