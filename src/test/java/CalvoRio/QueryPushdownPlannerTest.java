package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.OperationRank;
import org.junit.jupiter.api.Test;

class QueryPushdownPlannerTest {
   /**
    * The planner compares ranks by declaration order: the level is the lowest listed rank, ranks
    * before it are allowed, reclassify only moves an element to a lower rank, and the slice only
    * raises Where to Grouping.
    */
   @Test
   void operationRankOrderKeepsThePlannersComparisons() {
      OperationRank[] ranks = OperationRank.values();
      assertEquals(OperationRank.Full, ranks[ranks.length - 1], "no listed rank leaves the level at Full");
      assertEquals(OperationRank.NoTableSelectListItem, ranks[0], "constant select items give the lowest level");
      assertBefore(OperationRank.None, OperationRank.Where);
      // Grouping pushed over a Where level must keep WHERE allowed.
      assertBefore(OperationRank.Where, OperationRank.Grouping);
      // Having and select-list elements found in WHERE, a join or an aggregate move down.
      for (OperationRank lower : new OperationRank[] {OperationRank.Where, OperationRank.Join, OperationRank.Grouping}) {
         assertBefore(lower, OperationRank.Having);
         assertBefore(lower, OperationRank.SelectListItem);
      }
      // At an Offset level the limit is pushed, widened by the offset, and the order with it.
      assertBefore(OperationRank.OrderBy, OperationRank.Limit);
      assertBefore(OperationRank.Limit, OperationRank.Offset);
   }

   private static void assertBefore(OperationRank lower, OperationRank higher) {
      assertTrue(lower.compareTo(higher) < 0, lower + " must be declared before " + higher);
   }
}
