package CalvoRio;

import java.util.ArrayList;

/**
 * The parameter markers (subqueries run once ahead) whose values may be pushed as literals into
 * one table's condition, gathered while the condition is matched against the table.
 */
public class MarkerCollector extends ArrayList<PushableMarker> {
}
