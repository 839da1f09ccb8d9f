package CalvoRio;

import java.util.ArrayList;
import java.util.List;

/**
 * One row as the engine assembles it: the values read from a source, or the values of the joined
 * tables side by side, by column index.
 */
public class RowBuffer {
    private final List<Object> values;

    public RowBuffer() {
        this.values = new ArrayList<Object>();
    }

    public RowBuffer(int capacity) {
        this.values = new ArrayList<Object>(capacity);
    }

    public int size() {
        return values.size();
    }

    public Object getValue(int index) {
        return values.get(index);
    }

    /**
     * Sets the value at the index; the row grows with nulls up to it when it is shorter.
     */
    public void setValue(int index, Object value) {
        while (values.size() <= index) {
            values.add(null);
        }
        values.set(index, value);
    }

    public void add(Object value) {
        values.add(value);
    }

    public void clear() {
        values.clear();
    }
}
