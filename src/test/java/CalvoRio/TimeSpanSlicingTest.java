/*
 * Checks that a TimeSpanSlicing tip, keyed by table in an evaluation result, travels through
 * QueryPushdownPlanner into a QueryContext, where it is looked up per table and pairs start and
 * end column accessors. The first test hangs the tip on the parsed statement's table, applies the
 * result to the planner and then hands the planner to the context. A second test checks two
 * identity relations between constants.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.ResultInfo;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class TimeSpanSlicingTest {
    /**
     * A single settings object built from an empty property table, shared by the context below.
     */
    private static final ConnectionSettings CONNECTION = new CsvConnectionOptions(new Hashtable<Object, Object>(), null);
    private final QueryContext ctx = new QueryContext(CONNECTION);

    /**
     * Wraps a bare column reference in an accessor tied to the context's column source, keeping
     * the name's case as written so register's case-insensitive matching can be checked.
     */
    private SlicedColumnAccessor bound(String column) {
        return new SlicedColumnAccessor(new GeneralColumnNode(column, null), ctx.getColumnSource());
    }

    /**
     * A provider's slicing tip for a table reaches the predicates through the planner and the
     * context: bounds on the start and end columns are linked into one span, others are left out.
     */
    @Test
    void registersAndLinksTheBoundsOfASlicedTable() throws Exception {
        SqlParser parser = SqlParser.Parse("SELECT * FROM events e");
        Hashtable<Object, Object> tips = new Hashtable<Object, Object>();
        // The tip has span 0, start column Start and end column End.
        tips.put(parser.getStatement().getTable(), new TimeSpanSlicing(0, "Start", "End"));
        DefaultQueryEvaluationResult result = new DefaultQueryEvaluationResult(ResultInfo.Complete);
        result.setExecutionTips(tips);
        QueryPushdownPlanner planner = new QueryPushdownPlanner(parser, CONNECTION, ExecOptions.DEFAULT, NullTracer.instance());
        planner.applyEvaluationResult(result, false);
        ctx.setQueryPlanner(planner);

        // The lookup table differs from the parsed one: alias E where the query wrote e.
        TimeSpanSlicing found = ctx.getTimeSpans().findTimeSpan(SqlTable.createBuilder("events").setAlias("E").build());
        assertNotNull(found, "tables match by alias, ignoring case");
        assertFalse(ctx.getTimeSpans().hasTimeSpan(SqlTable.createBuilder("events").setAlias("x").build()));
        // A span of 0 seconds is reported as 86400, that is 24 * 3600.
        assertEquals(86400, found.getTimeSpanSeconds(), "no span means one day");

        SlicedColumnAccessor start = bound("start");
        SlicedColumnAccessor end = bound("END");
        SlicedColumnAccessor other = bound("other");
        // Registered as start bounds, only start matches Start; other matches neither column, and
        // END as a start bound does not match End.
        found.register(start, true);
        found.register(other, true);
        found.register(end, true);
        assertTrue(found.hasStartMatches());
        assertFalse(found.hasEndMatches(), "the end column only matches as an end bound");
        assertNull(start.getEndSlice());

        // Registering END as an end bound links it both ways with the start accessor registered
        // earlier, while other stays unlinked.
        found.register(end, false);
        assertSame(end, start.getEndSlice());
        assertSame(start, end.getStartSlice());
        assertNull(other.getStartSlice());
    }

    @Test
    void groupingAggregateIsTheEvaluationsGroupingMarker() {
        assertSame(QueryMarkers.groupingMarker, GroupingOperation.AGGREGATE);
        assertTrue(new TimeSpanSlicing(60, "t") instanceof SlicingTip);
    }
}
