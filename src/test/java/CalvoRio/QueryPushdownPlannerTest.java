package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.OperationRank;
import cdata.sql.ResultInfo;
import cdata.sql.SqlParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The pushdown planner's decisions on a parsed statement with a hand-built evaluation result.
 */
class QueryPushdownPlannerTest {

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
