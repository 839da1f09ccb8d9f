package CalvoRio;

/**
 * Stand-in elements an evaluation lists in place of query parts it cannot name one by one. The
 * WHERE marker stands for the WHERE clause as a whole and the grouping marker for the aggregation;
 * a planner ranks them by identity. UNSUPPORTED_MARKER, the name the evaluator records, is the
 * WHERE marker itself.
 */
public class QueryMarkers {

    public static final Object whereMarker = new Marker("WHERE");

    public static final Object groupingMarker = new Marker("GROUPING");

    public static final Object UNSUPPORTED_MARKER = whereMarker;

    /**
     * A marker compares by identity and shows its name in traces.
     */
    private static final class Marker {

        private final String name;

        Marker(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
