package CalvoRio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The values of an IN list or of a one-column subquery. A value matches when it compares equal to
 * one of them; the set remembers whether it holds a NULL, which makes a failed IN UNKNOWN.
 */
public class ValueSet extends SubQueryValue {
    private final List<Value> values;

    public ValueSet(List<Value> values) {
        super(values);
        this.values = values == null ? new ArrayList<Value>() : values;
    }

    public List<Value> getValues() {
        return Collections.unmodifiableList(values);
    }

    @Override
    public int getCardinality() {
        return values.size();
    }

    public boolean hasNull() {
        for (Value v : values) {
            if (v == null || v.isNull()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean matches(Value value, QueryContext ctx) {
        if (value == null || value.isNull()) {
            return false;
        }
        for (Value v : values) {
            if (v != null && !v.isNull() && value.compareTo(v, ctx) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the set holds a value equal to the given one, a NULL matching a NULL (the
     * IS [NOT] DISTINCT FROM rule).
     */
    public boolean containsValue(Value value) {
        for (Value v : values) {
            boolean leftNull = value == null || value.isNull();
            boolean rightNull = v == null || v.isNull();
            if (leftNull || rightNull ? leftNull && rightNull : value.compareTo(v, null) == 0) {
                return true;
            }
        }
        return false;
    }
}
