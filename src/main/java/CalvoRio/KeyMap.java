package CalvoRio;

import java.util.Set;

/**
 * A set of row keys, under the name the sub-query filters read it; KeyTable is the set.
 */
public interface KeyMap {
    Set<ValueKey> keySet();

    int size();
}
