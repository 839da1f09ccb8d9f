package CalvoRio;

/**
 * The name PushdownPlanner gives MarkerCollector.
 */
public class PushableMarkerList extends MarkerCollector {
}
