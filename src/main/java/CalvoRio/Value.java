/*
 * Holds one row value with its type code and orders it against another through a fixed sequence of
 * tries: nulls, then booleans and numbers as BigDecimal, then date-like objects as LocalDateTime,
 * and text last. Each try that cannot read both sides falls through to the next, so the first kind
 * that fits both wins.
 */
package CalvoRio;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * A value an expression node gives for a row, with its SQL type (java.sql.Types). Values compare
 * the way SQL compares them: nulls sort first, numbers by value whatever their class (5 equals
 * 5.0), a boolean as the number 1 or 0, text without case when the context says so, and dates as
 * dates (by day alone while the context's flag is on).
 */
public class Value implements NodeValue {
    private final Object value;
    private final int type;

    public Value(Object value, int type) {
        this.value = value;
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public boolean isNull() {
        return value == null;
    }

    /**
     * One value.
     */
    @Override
    public int getCardinality() {
        return 1;
    }

    public int compareTo(Value other, QueryContext ctx) {
        Object left = value;
        Object right = other == null ? null : other.getValue();
        if (left == null || right == null) {
            // Two nulls are equal, and a null sorts below any value.
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        // A boolean side needs the other to read as a number, so true against 1 or "1" gives 0,
        // while against text such as "abc" it falls on to the later tries.
        if (left instanceof Boolean || right instanceof Boolean) {
            BigDecimal l = toNumber(left);
            BigDecimal r = toNumber(right);
            if (l != null && r != null) {
                return l.compareTo(r);
            }
        }
        if (left instanceof Number || right instanceof Number) {
            BigDecimal l = toNumber(left);
            BigDecimal r = toNumber(right);
            // Text that parses as a number compares by value, so Integer 5 and "5.0" are equal.
            if (l != null && r != null) {
                return l.compareTo(r);
            }
        }
        LocalDateTime ld = toDateTime(left);
        LocalDateTime rd = toDateTime(right);
        if (ld != null && rd != null) {
            // With the flag on only the day counts, so 10:00 and 18:00 of one date are equal.
            if (ctx != null && ctx.getFlag()) {
                return ld.toLocalDate().compareTo(rd.toLocalDate());
            }
            return ld.compareTo(rd);
        }
        String ls = left.toString();
        String rs = right.toString();
        // With no context the text is compared without case.
        return ctx == null || ctx.isCaseInsensitive() ? ls.compareToIgnoreCase(rs) : ls.compareTo(rs);
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            // Any other object is parsed from its trimmed text, and text that fails to parse gives
            // null, not an error.
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static LocalDateTime toDateTime(Object value) {
        if (value instanceof LocalDateTime) {
            return (LocalDateTime) value;
        }
        if (value instanceof LocalDate) {
            return ((LocalDate) value).atStartOfDay();
        }
        if (value instanceof java.sql.Date) {
            return ((java.sql.Date) value).toLocalDate().atStartOfDay();
        }
        if (value instanceof java.sql.Timestamp) {
            return ((java.sql.Timestamp) value).toLocalDateTime();
        }
        if (value instanceof Date) {
            // Other Date classes are read in the system's default time zone.
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(((Date) value).getTime()), ZoneId.systemDefault());
        }
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
