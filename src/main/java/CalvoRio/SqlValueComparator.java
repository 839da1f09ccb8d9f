package CalvoRio;

import cdata.sql.SqlCriteria;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Compares two literal values as one java.sql.Types type, chosen by compareValues unless the
 * caller names it. Conversions between strings and numbers, dates or other types are allowed
 * only as the flags say; values that cannot be compared give NOT_COMPARABLE.
 */
public class SqlValueComparator {
    public enum Result {
        EQUAL, LESS, GREATER, NOT_COMPARABLE
    }

    /** Pass as the type to let compareValues choose it. */
    public static final int DECIDE = -99;

    protected boolean allowStringConversion;
    protected boolean allowNumericConversion;
    protected boolean allowDateConversion;
    protected boolean caseSensitive;

    public Result compare(SqlValue first, SqlValue second, int type) {
        if (first == null || second == null || first.isNull() || second.isNull()) {
            return Result.NOT_COMPARABLE;
        }
        if (type == DECIDE) {
            type = compareValues(first, second);
        }
        try {
            if (isString(type)) {
                String a = first.getValueAsString(""), b = second.getValueAsString("");
                return of(caseSensitive ? a.compareTo(b) : a.compareToIgnoreCase(b));
            }
            if (isNumeric(type)) {
                return of(new BigDecimal(first.getValueAsString("").trim()).compareTo(new BigDecimal(second.getValueAsString("").trim())));
            }
            if (isDate(type)) {
                return of(Long.compare(millis(first), millis(second)));
            }
            if (type == Types.BOOLEAN || type == Types.BIT) {
                return of(Boolean.compare(first.getValueAsBool(false), second.getValueAsBool(false)));
            }
        } catch (IllegalArgumentException e) {
            // NumberFormatException included: text that is no value of the type
        }
        return Result.NOT_COMPARABLE;
    }

    /**
     * The type to compare two values as: their own when equal, a wider one of the same family, or
     * the other type when one side is a string and the conversion is allowed; OTHER when none.
     */
    public int compareValues(SqlValue first, SqlValue second) {
        int a = first.getDataType(), b = second.getDataType();
        if (a == b) {
            return a;
        }
        if (isNumeric(a) && isNumeric(b)) {
            return Types.DECIMAL;
        }
        if (isDate(a) && isDate(b)) {
            return Types.TIMESTAMP;
        }
        if (isString(a) || isString(b)) {
            int other = isString(a) ? b : a;
            if (isNumeric(other)) {
                return allowNumericConversion ? Types.DECIMAL : Types.OTHER;
            }
            if (isDate(other)) {
                return allowDateConversion ? other : Types.OTHER;
            }
            return allowStringConversion ? Types.VARCHAR : Types.OTHER;
        }
        return Types.OTHER;
    }

    /**
     * True when actual repeats expected: the same operator on the same left side and a right
     * literal that compares equal, so under either parent operator one of the two is redundant.
     */
    public boolean compareCriteria(SqlCriteria expected, SqlCriteria actual, int direction, SqlLogicalOperator parentBoolOperator) {
        if (expected.getOperator() != actual.getOperator() || expected.getLeft() == null
                || !expected.getLeft().equals(actual.getLeft())
                || !(expected.getRight() instanceof SqlValueExpression) || !(actual.getRight() instanceof SqlValueExpression)) {
            return false;
        }
        return compare(((SqlValueExpression) expected.getRight()).evaluate(), ((SqlValueExpression) actual.getRight()).evaluate(), DECIDE) == Result.EQUAL;
    }

    private static Result of(int comparison) {
        return comparison == 0 ? Result.EQUAL : comparison < 0 ? Result.LESS : Result.GREATER;
    }

    private static long millis(SqlValue value) {
        Object original = value.getOriginalValue();
        if (original instanceof java.util.Date) {
            return ((java.util.Date) original).getTime();
        }
        String text = value.getValueAsString("").trim().replace('T', ' ');
        if (text.indexOf(':') < 0) {
            return Date.valueOf(text).getTime();
        }
        return text.indexOf('-') < 0 ? Time.valueOf(text).getTime() : Timestamp.valueOf(text).getTime();
    }

    private static boolean isString(int type) {
        return type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR || type == Types.NCHAR
                || type == Types.NVARCHAR || type == Types.LONGNVARCHAR;
    }

    private static boolean isNumeric(int type) {
        return type == Types.TINYINT || type == Types.SMALLINT || type == Types.INTEGER || type == Types.BIGINT
                || type == Types.DECIMAL || type == Types.NUMERIC || type == Types.REAL || type == Types.FLOAT
                || type == Types.DOUBLE;
    }

    private static boolean isDate(int type) {
        return type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
    }
}
