package CalvoRio;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The distinct rows a sub-query gave, as row keys in the order first read. Rows equal under the
 * context's rules are kept once.
 */
public class KeyTable implements ValueKey, KeyMap {
    private final Set<ValueKey> rows = new LinkedHashSet<ValueKey>();

    /**
     * The rows compare under the rules of the context their keys were made with.
     */
    public KeyTable(QueryContext context) {
    }

    public void add(MutableKey row) {
        rows.add(row);
    }

    @Override
    public Set<ValueKey> keySet() {
        return Collections.unmodifiableSet(rows);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * The rows, as their keys.
     */
    @Override
    public Object getValue() {
        return keySet();
    }

    @Override
    public int getCardinality() {
        return rows.size();
    }

    /**
     * A set of rows is never NULL, even when empty.
     */
    @Override
    public boolean isNull() {
        return false;
    }
}
