package CalvoRio;

import java.sql.Types;

/**
 * The result of a test: true, false, or null for UNKNOWN. A result given as a number counts as
 * true when it is not zero.
 */
public class CompareResult extends Value {
    /**
     * @param result the outcome, a Boolean, a number or null
     * @param detail what produced it, or null
     */
    public CompareResult(Object result, Object detail) {
        super(toBoolean(result), Types.BOOLEAN);
    }

    private static Boolean toBoolean(Object result) {
        if (result == null || result instanceof Boolean) {
            return (Boolean) result;
        }
        if (result instanceof Number) {
            return ((Number) result).doubleValue() != 0;
        }
        return Boolean.valueOf(result.toString().trim());
    }

    /**
     * The outcome as TRUE, FALSE or UNKNOWN.
     */
    public Outcome toOutcome() {
        return isNull() ? Outcome.UNKNOWN : ((Boolean) getValue()) ? Outcome.TRUE : Outcome.FALSE;
    }
}
