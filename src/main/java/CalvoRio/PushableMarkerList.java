package CalvoRio;

/**
 * The name the pushdown planner gathers pushable markers under (see MarkerCollector).
 */
public class PushableMarkerList extends MarkerCollector {
}
