/*
 * Evaluates SQL comparison operators on two loosely typed values. compare sends each operator to a
 * helper, which picks one comparison kind for the pair through classify, converts both sides to
 * that kind with the shared ValueConverter, and then compares them. The equality and ordering
 * helpers use three-valued logic: they return null when either side is null, and IN, NOT IN and
 * NOT_EQUAL pass that null on. IS and DISTINCT FROM treat null as an ordinary value instead. The
 * caseSensitive flag is fixed at construction and governs every string comparison.
 */
package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.IValueComparer;

import java.math.BigDecimal;

public final class ValueComparer implements IValueComparer {

    private static final int KIND_OTHER = 0;
    private static final int KIND_STRING = 1;
    private static final int KIND_LONG = 2;
    private static final int KIND_DOUBLE = 3;
    private static final int KIND_DATE = 4;
    private static final int KIND_DATETIME = 5;
    private static final int KIND_DECIMAL = 6;
    private static final int KIND_NULL = 7;
    
    /**
     * When false, string equality uses the case-insensitive helper, while ordering, CONTAINS and
     * LIKE fold or ignore case on both sides.
     */
    private final boolean caseSensitive;
    /**
     * Built from the constructor's LocaleFormatter; every helper converts both operands through it
     * before comparing.
     */
    private final ValueConverter valueConverter;

    public ValueComparer(LocaleFormatter localeFormatter, boolean caseSensitive) {
        this.valueConverter = new ValueConverter(localeFormatter);
        this.caseSensitive = caseSensitive;
    }
    
    @Override
    public Object compare(Object lhs, Object rhs, ComparisonType comparison) throws Exception {
        // Operators with no case here return false. NOT_EQUAL negates compareEqual but keeps a
        // null result, so 5 <> null stays null rather than becoming true.
        switch (comparison) {
        case EQUAL:
            return this.compareEqual(lhs, rhs);
        case NOT_EQUAL: {
            Object result = this.compareEqual(lhs, rhs);
            return (result == null) ? result : !((Boolean)result).booleanValue();
        }
        case BIGGER:
            return this.compareGreater(lhs, rhs, false);
        case BIGGER_EQUAL:
            return this.compareGreater(lhs, rhs, true);
        case SMALLER:
            return this.compareLess(lhs, rhs, false);
        case SMALLER_EQUAL:
            return this.compareLess(lhs, rhs, true);
        case IN:
            return isIn(lhs, rhs);
        case NOT_IN:
            return isNotIn(lhs, rhs);
        case CONTAINS:
            return contains2(lhs, rhs);
        case LIKE:
            return matchesLike(lhs, rhs);
        // IS and IS NOT never yield null, because isSame treats a null right side as the IS NULL
        // test.
        case IS:
            return isSame(lhs, rhs);
        case IS_NOT:
            return !isSame(lhs, rhs);
        case DISTINCT_FROM:
            return isDistinctFrom(lhs, rhs);
        case NOT_DISTINCT_FROM:
            return isNotDistinctFrom(lhs, rhs);
        default:
            return false;
        }
    }

    /**
     * Picks the kind from the first test that either operand passes, so the order of the tests
     * decides mixed pairs. Example: Integer 5 against Double 5.0 fails the Boolean,
     * ExtendedDateTime and BigDecimal tests and passes the floating-point test, giving
     * KIND_DOUBLE; Integer against BigDecimal gives KIND_DECIMAL. Any Boolean forces KIND_LONG. A
     * pair that matches none of the tests, including two nulls, falls through to KIND_STRING.
     */
    private int classify(Object lhs, Object rhs) {
        if (this.isBoolean(lhs) || this.isBoolean(rhs))
            return KIND_LONG;
        // An ExtendedDateTime of value type 1 yields KIND_DATETIME here; any other
        // ExtendedDateTime reaches the next test and yields KIND_DATE.
        if (this.isDate(lhs) || this.isDate(rhs))
            return KIND_DATETIME;
        if (this.isDateTime(lhs) || this.isDateTime(rhs))
            return KIND_DATE;
        if (this.isDecimal(lhs) || this.isDecimal(rhs))
            return KIND_DECIMAL;
        if (this.isFloatingPoint(lhs) || this.isFloatingPoint(rhs))
            return KIND_DOUBLE;
        if (this.isOther(lhs) || this.isOther(rhs))
            return KIND_NULL;
        if (this.isInteger(lhs) || this.isInteger(rhs))
            return KIND_LONG;
        return KIND_STRING;
    }

    private boolean isOther(Object object) {
        return false;
    }

    private boolean isInteger(Object object) {
        return object instanceof Long || object instanceof Integer || object instanceof Short || object instanceof Byte;
    }

    private boolean isFloatingPoint(Object object) {
        return object instanceof Double || object instanceof Float;
    }

    private boolean isDecimal(Object object) {
        return object instanceof BigDecimal;
    }

    private boolean isDate(Object object) {
        return object instanceof ExtendedDateTime && ((ExtendedDateTime)object).getValueType() == 1;
    }

    private boolean isDateTime(Object object) {
        return object instanceof ExtendedDateTime;
    }

    private boolean isBoolean(Object object) {
        return object instanceof Boolean;
    }

    /**
     * Returns null if either side is null; otherwise it returns a Boolean from comparing both
     * sides converted to the kind that classify chose. isIn, isNotIn and both DISTINCT FROM
     * helpers reuse it as their equality test.
     */
    private Object compareEqual(Object lhs, Object rhs) throws Exception {
        if (lhs == null || rhs == null) 
            return null;
        int kind = this.classify(lhs, rhs);
        if (kind == KIND_STRING) {
            String s1 = this.valueConverter.getValueAsString(lhs, "");
            String s2 = this.valueConverter.getValueAsString(rhs, "");
            if (this.caseSensitive)
                return StringUtil2.equalsCaseSensitive(s1, s2);
            return StringUtil2.equalsIgnoreCase(s1, s2);
        }
        if (kind == KIND_LONG) {
            return this.valueConverter.getValueAsLong(lhs, 0L) == this.valueConverter.getValueAsLong(rhs, 0L);
        }
        if (kind == KIND_DECIMAL) {
            // Uses compareTo rather than equals, so values that differ only in scale, such as 1.0
            // and 1.00, count as equal.
            return this.valueConverter.getValueAsDecimal(lhs, new BigDecimal(0)).compareTo(this.valueConverter.getValueAsDecimal(rhs, new BigDecimal(0))) == 0;
        }
        if (kind == KIND_NULL) {
            return 0;
        }
        if (kind == KIND_DOUBLE) {
            // Plain double equality: a NaN on either side never matches, and 0.0 equals -0.0.
            return this.valueConverter.getValueAsDouble(lhs, 0.0D) == this.valueConverter.getValueAsDouble(rhs, 0.0D);
        }
        if (kind == KIND_DATETIME) {
            ExtendedDateTime lDate = this.valueConverter.getValueAsDateTime(lhs, (ExtendedDateTime)null);
            ExtendedDateTime rDate = this.valueConverter.getValueAsDateTime(rhs, (ExtendedDateTime)null);
            // A side that converts to null makes the result false, not null.
            if (lDate == null || rDate == null)
                return false;
            return lDate.getTime() == rDate.getTime();
        }
        if (kind == KIND_DATE) {
            ExtendedDateTime lDate = this.valueConverter.getValueAsRSBDateTime(lhs, null);
            ExtendedDateTime rDate = this.valueConverter.getValueAsRSBDateTime(rhs, null);
            if (lDate == null || rDate == null)
                return false;
            return lDate.getTime() == rDate.getTime();
        }
        return (lhs == rhs);
    }

    /**
     * Implements >, and >= when orEqual is set, converting both sides as compareEqual does. Null
     * operands give null, and the date kinds give false when either side converts to null.
     */
    private Object compareGreater(Object lhs, Object rhs, boolean orEqual) throws Exception {
        if (lhs == null || rhs == null) 
            return null;
        int kind = this.classify(lhs, rhs);
        if (kind == KIND_STRING) {
            String lstring = this.valueConverter.getValueAsString(lhs, "");
            String rstring = this.valueConverter.getValueAsString(rhs, "");
            // Folding both sides before compareTo makes the order case-insensitive; compareTo then
            // orders by UTF-16 code units, not by locale.
            if (!this.caseSensitive) {
                lstring = StringUtil2.foldCase(lstring);
                rstring = StringUtil2.foldCase(rstring);
            }
            return orEqual ? (lstring.compareTo(rstring) >= 0) : (lstring.compareTo(rstring) > 0);
        } 
        if (kind == KIND_LONG) {
            long lLong = this.valueConverter.getValueAsLong(lhs, 0L);
            long rLong = this.valueConverter.getValueAsLong(rhs, 0L);
            return orEqual ? (lLong >= rLong) : (lLong > rLong);
        }
        if (kind == KIND_DECIMAL) {
            BigDecimal lDouble = this.valueConverter.getValueAsDecimal(lhs, new BigDecimal(0));
            BigDecimal rDouble = this.valueConverter.getValueAsDecimal(rhs, new BigDecimal(0));
            return orEqual ? (lDouble.compareTo(rDouble) >= 0) : (lDouble.compareTo(rDouble) > 0);
        }
        if (kind == KIND_NULL) {
            return 0;
        }
        if (kind == KIND_DOUBLE) {
            double lDouble = this.valueConverter.getValueAsDouble(lhs, 0.0D);
            double rDouble = this.valueConverter.getValueAsDouble(rhs, 0.0D);
            return orEqual ? (lDouble >= rDouble) : (lDouble > rDouble);
        }
        if (kind == KIND_DATETIME || kind == KIND_DATE) {
            // KIND_DATE converts through getValueAsRSBDateTime and KIND_DATETIME through
            // getValueAsDateTime; both then compare the getTime values.
            ExtendedDateTime lDate = (kind == KIND_DATE) ? this.valueConverter.getValueAsRSBDateTime(lhs, null) :  this.valueConverter.getValueAsDateTime(lhs, (ExtendedDateTime)null);
            ExtendedDateTime rDate = (kind == KIND_DATE) ? this.valueConverter.getValueAsRSBDateTime(rhs, null) :  this.valueConverter.getValueAsDateTime(rhs, (ExtendedDateTime)null);
            if (lDate == null || rDate == null)
                return false;
            long lMillis = lDate.getTime();
            long rMillis = rDate.getTime();
            return orEqual ? (lMillis >= rMillis) : (lMillis > rMillis);
        }
        // Unmatched kinds give false rather than null.
        return false;
    }

    /**
     * Mirrors compareGreater for < and <=, with the same conversions, null handling and fallbacks;
     * only the direction of the comparison differs.
     */
    private Object compareLess(Object lhs, Object rhs, boolean orEqual) throws Exception {
        if (lhs == null || rhs == null) 
            return null;
        int kind = this.classify(lhs, rhs);
        if (kind == KIND_STRING) {
            String lstring = this.valueConverter.getValueAsString(lhs, "");
            String rstring = this.valueConverter.getValueAsString(rhs, "");
            if (!this.caseSensitive) {
                lstring = StringUtil2.foldCase(lstring);
                rstring = StringUtil2.foldCase(rstring);
            }
            return orEqual ? (lstring.compareTo(rstring) <= 0) : (lstring.compareTo(rstring) < 0);
        } 
        if (kind == KIND_LONG) {
            long lLong = this.valueConverter.getValueAsLong(lhs, 0L);
            long rLong = this.valueConverter.getValueAsLong(rhs, 0L);
            return orEqual ? (lLong <= rLong) : (lLong < rLong);
        }
        if (kind == KIND_DECIMAL) {
            BigDecimal lDouble = this.valueConverter.getValueAsDecimal(lhs, new BigDecimal(0));
            BigDecimal rDouble = this.valueConverter.getValueAsDecimal(rhs, new BigDecimal(0));
            return orEqual ? (lDouble.compareTo(rDouble) <= 0) : (lDouble.compareTo(rDouble) < 0);
        }
        if (kind == KIND_NULL) {
            return 0;
        }
        if (kind == KIND_DOUBLE) {
            double lDouble = this.valueConverter.getValueAsDouble(lhs, 0.0D);
            double rDouble = this.valueConverter.getValueAsDouble(rhs, 0.0D);
            return orEqual ? (lDouble <= rDouble) : (lDouble < rDouble);
        }
        if (kind == KIND_DATETIME || kind == KIND_DATE) {
            ExtendedDateTime lDate = (kind == KIND_DATE) ? this.valueConverter.getValueAsRSBDateTime(lhs, null) : this.valueConverter.getValueAsDateTime(lhs, (ExtendedDateTime)null);
            ExtendedDateTime rDate = (kind == KIND_DATE) ? this.valueConverter.getValueAsRSBDateTime(rhs, null) : this.valueConverter.getValueAsDateTime(rhs, (ExtendedDateTime)null);
            if (lDate == null || rDate == null)
                return false;
            long lMillis = lDate.getTime();
            long rMillis = rDate.getTime();
            return orEqual ? (lMillis <= rMillis) : (lMillis < rMillis);
        }
        return false;
    }

    /**
     * Substring test for CONTAINS, with no null check. Any pair that classify places outside the
     * string kind returns false, so 5 CONTAINS 5 yields false.
     */
    private boolean contains2(Object lhs, Object rhs) throws Exception {
        int kind = this.classify(lhs, rhs);
        if (kind == KIND_STRING) {
            String lstring = this.valueConverter.getValueAsString(lhs, "");
            String rstring = this.valueConverter.getValueAsString(rhs, "");
            if (this.caseSensitive)
                return lstring.contains(rstring);
            lstring = StringUtil2.foldCase(lstring);
            rstring = StringUtil2.foldCase(rstring);
            return lstring.contains(rstring);
        }
        return false;
    }

    /**
     * LIKE match: StringUtil2.toLikePattern turns the right side into a pattern, which
     * PatternMatcher then tests, ignoring case unless caseSensitive is set. Non-string kinds give
     * false.
     */
    private boolean matchesLike(Object lhs, Object rhs) throws Exception {
        int kind = this.classify(lhs, rhs);
        if (kind == KIND_STRING) {
            String lstring = this.valueConverter.getValueAsString(lhs, "");
            String rstring = this.valueConverter.getValueAsString(rhs, "");
            if (this.caseSensitive)
                return PatternMatcher.matches(lstring, StringUtil2.toLikePattern(rstring));
            return PatternMatcher.matchesIgnoreCase(lstring, StringUtil2.toLikePattern(rstring));
        }
        return false;
    }

    /* expects Object[] */
    private Object isIn(Object lhs, Object rhs) throws Exception {
        if (lhs == null)
            return null;
        // Records whether some element compared as unknown. Example: for 2 IN (1, null), comparing
        // 2 with 1 gives false and comparing 2 with null gives null, so the loop ends with the
        // flag set and the method returns null. 2 IN (1, 2) returns true at the second element,
        // whatever nulls follow.
        boolean hasNullValue = false;
        if (rhs instanceof Object[]) {
            for (Object rvalue : (Object[]) rhs) {
                Object result = this.compareEqual(lhs, rvalue);
                if (result == null)
                    hasNullValue = true;
                else if ((Boolean)result)
                    return true;
            }
            if (hasNullValue)
                return null;
            return false;
        }
        // A right side that is not an Object[] gives false without any comparison.
        return false;
    }

    /* expects Object[] */
    private Object isNotIn(Object lhs, Object rhs) throws Exception {
        if (lhs == null)
            return null;
        // Same walk as isIn with the outcome inverted: any match gives false at once, an unknown
        // with no match gives null, and a right side that is not an array gives true.
        boolean hasNullValue = false;
        if (rhs instanceof Object[]) {
            for (Object rvalue : (Object[]) rhs) {
                Object result = this.compareEqual(lhs, rvalue);
                if (result == null)
                    hasNullValue = true;
                else if ((Boolean)result)
                    return false;
            }
            if (hasNullValue)
                return null;
            return true;
        } 
        return true;
    }

    /**
     * Handles IS. A null right side tests whether the left side is null. A Boolean right side
     * compares both sides converted to boolean, with false as the second argument. Every other
     * right side gives false.
     */
    private boolean isSame(Object lhs, Object rhs) throws Exception {
        if (rhs == null)
            return lhs == null;
        if (rhs instanceof Boolean)
            return this.valueConverter.getValueAsBoolean(lhs, false) == this.valueConverter.getValueAsBoolean(rhs, false);
        return false;
    }

    /**
     * Null-safe inequality: two nulls are not distinct and a single null is; otherwise the result
     * is the negated compareEqual result.
     */
    private Object isDistinctFrom(Object lhs, Object rhs) throws Exception {
        if (lhs == null && rhs == null)
            return false;
        if (lhs == null || rhs == null) 
            return true;
        Object result = this.compareEqual(lhs, rhs);
        return result instanceof Boolean ? !(Boolean)result : result;
    }

    /**
     * Null-safe equality, the inverse of isDistinctFrom: two nulls match, one null does not, and
     * otherwise compareEqual decides.
     */
    private Object isNotDistinctFrom(Object lhs, Object rhs) throws Exception {
        if (lhs == null && rhs == null)
            return true;
        if (lhs == null || rhs == null) 
            return false;
        return this.compareEqual(lhs, rhs);
    }
}
