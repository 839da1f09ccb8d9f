package CalvoRio;

import java.math.BigDecimal;

/**
 * One value as a key, with its column's data type. Two keys are equal when their values compare
 * equal under the context's rules (5 and 5.0 match; text ignores case when the context does).
 */
public class ScalarKey implements ValueKey {
    private final Object value;
    private final int type;
    private final QueryContext options;

    public ScalarKey(Object value, int type, QueryContext options) {
        this.value = value;
        this.type = type;
        this.options = options;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public int getCardinality() {
        return 1;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ScalarKey)) {
            return false;
        }
        ScalarKey key = (ScalarKey) other;
        if (value == null || key.value == null) {
            return value == key.value;
        }
        return new Value(value, type).compareTo(new Value(key.value, key.type), options) == 0;
    }

    /**
     * Numbers hash by their value whatever their class, and text by its folded form when case is
     * ignored, so that keys that are equal hash alike.
     */
    @Override
    public int hashCode() {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number || value instanceof Boolean) {
            try {
                Object number = value instanceof Boolean ? ((Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO) : value;
                return new BigDecimal(number.toString()).stripTrailingZeros().hashCode();
            } catch (NumberFormatException notFinite) {
                return value.hashCode();
            }
        }
        String text = value.toString();
        try {
            return new BigDecimal(text.trim()).stripTrailingZeros().hashCode();
        } catch (NumberFormatException notNumber) {
            return options == null || options.isCaseInsensitive() ? StringUtil2.foldCase(text).hashCode() : text.hashCode();
        }
    }
}
