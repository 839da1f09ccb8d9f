package CalvoRio;

/**
 * The grouping operations an evaluation can list as unsupported. AGGREGATE is the aggregation of a
 * grouped query as a whole: the very grouping marker of QueryMarkers, so that a planner ranking
 * elements by identity treats the two as one.
 */
public final class GroupingOperation {

    public static final Object AGGREGATE = QueryMarkers.groupingMarker;

    private GroupingOperation() {
    }
}
