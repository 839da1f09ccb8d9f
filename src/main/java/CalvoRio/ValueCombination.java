package CalvoRio;

import java.util.List;

/**
 * One alternative of a table's pushed condition: the condition text that holds together (AND) for
 * the table, with the key plan of the values it fixes. A combination that is not valid for the
 * table (its condition names what the table cannot run) has no text to push; a restricted one is
 * a narrowing the engine derived (an IS NOT NULL of a join column, the values of an IN list)
 * rather than the query's own filter. The match is TRUE when
 * the condition holds as written, FALSE when it can never match, or null when undecided.
 */
public class ValueCombination {
    private final boolean valid;
    private final String condition;
    private final Boolean match;
    private final boolean restricted;
    private final PlanNode plan;

    public ValueCombination(boolean valid, String condition, Boolean match, boolean restricted, PlanNode plan) {
        this.valid = valid;
        this.condition = condition;
        this.match = match;
        this.restricted = restricted;
        this.plan = plan;
    }

    /**
     * The text to push for this alternative, or null when there is none to push. An alternative
     * that can never match and has no text of its own is pushed as (0=1).
     */
    public String getCondition() {
        if (!valid) {
            return null;
        }
        if (condition == null || condition.isEmpty()) {
            return Boolean.FALSE.equals(match) ? "(0=1)" : null;
        }
        return condition;
    }

    boolean isInvalidated() {
        return getCondition() == null;
    }

    boolean isRestricted() {
        return restricted;
    }

    Boolean getMatch() {
        return match;
    }

    PlanNode getPlan() {
        return plan;
    }

    /**
     * Adds to the list the alternative where this and the other hold together: the texts joined
     * by AND, undecided unless both hold as written. Nothing is added when either side can never
     * match. The key plan is the one side's plan when the other has none, or this side's when
     * both have one.
     */
    public void combine(ValueCombination other, List<ValueCombination> combined, QueryContext ctx) {
        if (Boolean.FALSE.equals(match) || Boolean.FALSE.equals(other.match)) {
            return;
        }
        String left = getCondition();
        String right = other.getCondition();
        String text = left == null ? right : right == null ? left : "(" + left + ") AND (" + right + ")";
        Boolean both = Boolean.TRUE.equals(match) && Boolean.TRUE.equals(other.match) ? Boolean.TRUE : null;
        combined.add(new ValueCombination(text != null, text, both, restricted && other.restricted, plan != null ? plan : other.plan));
    }

    @Override
    public String toString() {
        return String.valueOf(getCondition());
    }
}
