package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.SqlTable;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class TimeSpanSlicingTest {
    private final QueryContext ctx = new QueryContext(null);

    private SlicedColumnAccessor bound(String column) {
        return new SlicedColumnAccessor(new GeneralColumnNode(column, null), ctx.getColumnSource());
    }

    /**
     * A provider's tip for a table reaches the predicates through the context: bounds on the
     * start and end columns are linked into one span, others are left out.
     */
    @Test
    void registersAndLinksTheBoundsOfASlicedTable() {
        SqlTable events = SqlTable.createBuilder("events").setAlias("e").build();
        TimeSpanSlicing slicing = new TimeSpanSlicing(0, "Start", "End");
        slicing.setTable(events);
        ctx.setSlicing(Arrays.asList(slicing));

        TimeSpanSlicing found = ctx.getTimeSpans().findTimeSpan(SqlTable.createBuilder("events").setAlias("E").build());
        assertSame(slicing, found, "tables match by alias, ignoring case");
        assertFalse(ctx.getTimeSpans().hasTimeSpan(SqlTable.createBuilder("events").setAlias("x").build()));
        assertEquals(86400, found.getTimeSpanSeconds(), "no span means one day");

        SlicedColumnAccessor start = bound("start");
        SlicedColumnAccessor end = bound("END");
        SlicedColumnAccessor other = bound("other");
        found.register(start, true);
        found.register(other, true);
        found.register(end, true);
        assertTrue(found.hasStartMatches());
        assertFalse(found.hasEndMatches(), "the end column only matches as an end bound");
        assertNull(start.getEndSlice());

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
