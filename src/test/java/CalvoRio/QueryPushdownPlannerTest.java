package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.OperationRank;
import cdata.sql.ResultInfo;
import cdata.sql.SqlParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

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

   private static QueryPushdownPlanner plan(SqlParser parser, DefaultQueryEvaluationResult result, boolean where) throws Exception {
      QueryPushdownPlanner planner = new QueryPushdownPlanner(parser,
               new CsvConnectionOptions(new Hashtable<Object, Object>(), null), ExecOptions.DEFAULT, NullTracer.instance());
      planner.applyEvaluationResult(result, where);
      return planner;
   }

   @Test
   void whereMarkerOnlyPushesWherePartlyAndNoLimit() throws Exception {
      QueryPushdownPlanner planner = plan(SqlParser.Parse("SELECT a FROM t WHERE a > 1 LIMIT 5"),
               new DefaultQueryEvaluationResult(ResultInfo.None), true);
      assertEquals(OperationRank.Where, planner.getPushdownLevel());
      assertTrue(planner.canPushWhere());
      assertFalse(planner.canPushLimit(0));
   }

   @Test
   void partialOrderByIsPushedOnlyWhenLimiting() throws Exception {
      SqlParser parser = SqlParser.Parse("SELECT a, b, c FROM t ORDER BY a, b, c");
      List<Object> orderBy = new ArrayList<Object>();
      orderBy.add(parser.getSelect().getOrderBy().get(1));
      Hashtable<OperationRank, List<Object>> ranks = new Hashtable<OperationRank, List<Object>>();
      ranks.put(OperationRank.OrderBy, orderBy);
      DefaultQueryEvaluationResult result = new DefaultQueryEvaluationResult(ResultInfo.Partial);
      result.setUnsupportedOperations(ranks);

      QueryPushdownPlanner planner = plan(parser, result, false);
      assertEquals(OperationRank.OrderBy, planner.getPushdownLevel());
      assertTrue(planner.canPushOrderBy(true));
      assertFalse(planner.canPushOrderBy(false));
      // b was listed by the evaluation, c is added after it.
      assertEquals(2, planner.getOperations(OperationRank.OrderBy).size());
   }

   @Test
   void completeWithoutRanksStopsAtOffset() throws Exception {
      QueryPushdownPlanner planner = plan(SqlParser.Parse("SELECT a FROM t LIMIT 5 OFFSET 2"),
               new DefaultQueryEvaluationResult(ResultInfo.Complete), false);
      assertEquals(OperationRank.Offset, planner.getPushdownLevel());
      assertFalse(planner.canPushOffset());
   }

   @Test
   void tablelessStatementIsGivenThePlaceholderTable() throws Exception {
      SqlParser parser = SqlParser.Parse("SELECT 1");
      plan(parser, new DefaultQueryEvaluationResult(ResultInfo.None), true);
      assertEquals("#dummy", parser.getStatement().getTable().getName());
   }
}
