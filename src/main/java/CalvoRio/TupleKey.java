package CalvoRio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A row as a key: its column keys in order. A row holding a NULL is a null key, as such a row
 * can never be matched by IN.
 */
public class TupleKey implements MutableKey {
    private final List<ValueKey> keys = new ArrayList<ValueKey>();

    @Override
    public void add(ScalarKey key) {
        keys.add(key);
    }

    @Override
    public int size() {
        return keys.size();
    }

    @Override
    public Iterator<ValueKey> iterator() {
        return keys.iterator();
    }

    @Override
    public boolean isNull() {
        for (ValueKey key : keys) {
            if (key.isNull()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The column values, in order.
     */
    @Override
    public Object getValue() {
        List<Object> values = new ArrayList<Object>();
        for (ValueKey key : keys) {
            values.add(key.getValue());
        }
        return values;
    }

    @Override
    public int getCardinality() {
        return keys.size();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TupleKey && keys.equals(((TupleKey) other).keys);
    }

    @Override
    public int hashCode() {
        return keys.hashCode();
    }
}
