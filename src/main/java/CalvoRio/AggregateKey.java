package CalvoRio;

import java.math.BigDecimal;

/**
 * The key an aggregate is kept under, such as the pivot column value it belongs to. Keys are equal
 * when their values are: numbers by value (1 equals 1.0), other values by equals.
 */
public class AggregateKey {
    private final Object value;

    public AggregateKey(Object value) {
        this.value = value instanceof Number ? normalize((Number) value) : value;
    }

    private static Object normalize(Number number) {
        try {
            BigDecimal decimal = new BigDecimal(number.toString()).stripTrailingZeros();
            return decimal.signum() == 0 ? BigDecimal.ZERO : decimal;
        } catch (NumberFormatException ex) {
            return number;
        }
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AggregateKey)) {
            return false;
        }
        Object otherValue = ((AggregateKey) other).value;
        return value == null ? otherValue == null : value.equals(otherValue);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
