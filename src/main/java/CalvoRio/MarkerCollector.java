package CalvoRio;

import java.util.ArrayList;

/**
 * The pushable subquery markers found while a filter is matched to a table; only these are
 * replaced by their values in the condition pushed to that table.
 */
public class MarkerCollector extends ArrayList<PushableMarker> {
    /**
     * Whether this very marker node was collected.
     */
    public boolean contains(PushableMarker marker) {
        for (PushableMarker item : this) {
            if (item == marker) {
                return true;
            }
        }
        return false;
    }
}
