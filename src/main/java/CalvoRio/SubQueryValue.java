package CalvoRio;

import java.sql.Types;

/**
 * The value of a subquery on the right of IN: a value matches when the subquery gave it.
 */
public abstract class SubQueryValue extends Value {
    protected SubQueryValue(Object value) {
        super(value, Types.OTHER);
    }

    public abstract boolean matches(Value value, QueryContext ctx);
}
