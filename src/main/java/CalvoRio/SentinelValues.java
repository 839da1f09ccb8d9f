package CalvoRio;

/**
 * The name the capability evaluator uses for the query markers; the same thing as QueryMarkers.
 */
public class SentinelValues extends QueryMarkers {
}
