package CalvoRio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The condition pushed to one table of a query: alternatives (OR) of condition text, each a
 * ValueCombination. A part of an AND that the table cannot run is dropped (the table then gets a
 * wider filter, and the engine still applies the whole one), which is recorded as skipped nodes;
 * an OR or a NOT with such a part cannot be pushed at all. A flagged condition needs the rows of
 * its nullable value groups through a left join.
 */
public class TableCondition {
    private List<ValueCombination> combinations;
    private boolean flagged;
    private boolean skipped;
    private final QueryContext context;

    public TableCondition(boolean valid, String condition, Boolean match, PlanNode plan, boolean restricted, QueryContext ctx) {
        this(new ArrayList<ValueCombination>(), false, ctx);
        combinations.add(new ValueCombination(valid, condition, match, restricted, plan));
    }

    public TableCondition(List<ValueCombination> combinations, boolean flagged, QueryContext ctx) {
        this.combinations = combinations;
        this.flagged = flagged;
        this.context = ctx;
    }

    private boolean isUsable() {
        if (combinations.isEmpty()) {
            return false;
        }
        for (ValueCombination combination : combinations) {
            if (combination.isInvalidated()) {
                return false;
            }
        }
        return true;
    }

    private TableCondition copy(List<ValueCombination> list) {
        TableCondition result = new TableCondition(list, flagged, context);
        result.skipped = skipped;
        return result;
    }

    /**
     * Both conditions together: every alternative of the one with every alternative of the other.
     * When one side cannot be pushed the other stands alone, with skipped nodes.
     */
    public TableCondition and(TableCondition other) {
        if (!other.isUsable() || !isUsable()) {
            TableCondition result = isUsable() ? copy(combinations) : other.copy(other.combinations);
            result.flagged = flagged || other.flagged;
            result.skipped = true;
            return result;
        }
        List<ValueCombination> list = new ArrayList<ValueCombination>();
        for (ValueCombination left : combinations) {
            for (ValueCombination right : other.combinations) {
                left.combine(right, list, context);
            }
        }
        // Both sides hold at once, so when no pair can match the condition never matches.
        if (list.isEmpty()) {
            list.add(new ValueCombination(true, "(0=1)", Boolean.FALSE, false, null));
        }
        TableCondition result = copy(list);
        result.flagged = flagged || other.flagged;
        result.skipped = skipped || other.skipped;
        return result;
    }

    /**
     * Either condition: the alternatives of both. A side that cannot be pushed, or was pushed only
     * in part, leaves nothing to push.
     */
    public TableCondition or(TableCondition other) {
        List<ValueCombination> list = new ArrayList<ValueCombination>();
        if (isUsable() && other.isUsable() && !skipped && !other.skipped) {
            list.addAll(combinations);
            list.addAll(other.combinations);
        } else {
            list.add(new ValueCombination(false, null, null, false, null));
        }
        TableCondition result = copy(list);
        result.flagged = flagged || other.flagged;
        result.skipped = false;
        return result;
    }

    /**
     * The opposite condition: NOT of each alternative, joined by AND. Only a condition that was
     * pushed whole, as the query's own filter, can be negated; key plans do not carry over.
     */
    public TableCondition negate() {
        if (!isUsable() || skipped || isRestricted()) {
            return copy(java.util.Collections.singletonList(new ValueCombination(false, null, null, false, null)));
        }
        StringBuilder text = new StringBuilder();
        Boolean match = Boolean.TRUE;
        for (ValueCombination combination : combinations) {
            if (text.length() > 0) {
                text.append(" AND ");
            }
            text.append("NOT (").append(combination.getCondition()).append(")");
            // NOT of a text that holds as written (or never matches) holds as written; NOT of
            // an undecided one stays undecided.
            if (combination.getMatch() == null) {
                match = null;
            }
        }
        List<ValueCombination> list = new ArrayList<ValueCombination>();
        list.add(new ValueCombination(true, text.toString(), match, false, null));
        return copy(list);
    }

    /**
     * Drops repeated alternatives (the same text) and, while another alternative is left, those
     * that can never match.
     */
    public void simplify() {
        LinkedHashMap<String, ValueCombination> byText = new LinkedHashMap<String, ValueCombination>();
        List<ValueCombination> unnamed = new ArrayList<ValueCombination>();
        for (ValueCombination combination : combinations) {
            String text = combination.getCondition();
            if (text == null) {
                unnamed.add(combination);
            } else if (!byText.containsKey(text)) {
                byText.put(text, combination);
            }
        }
        List<ValueCombination> list = new ArrayList<ValueCombination>(byText.values());
        list.addAll(unnamed);
        List<ValueCombination> matching = new ArrayList<ValueCombination>();
        for (ValueCombination combination : list) {
            if (!Boolean.FALSE.equals(combination.getMatch())) {
                matching.add(combination);
            }
        }
        combinations = matching.isEmpty() ? list : matching;
    }

    /**
     * True when the text is the query's own filter for the table and can be sent to it.
     */
    public boolean isPushable() {
        return isUsable() && !isRestricted();
    }

    /**
     * True when the text only narrows the table to the rows the engine keeps anyway (derived
     * IS NOT NULL conditions, the values of an IN list).
     */
    public boolean isRestricted() {
        if (!isUsable()) {
            return false;
        }
        for (ValueCombination combination : combinations) {
            if (combination.isRestricted()) {
                return true;
            }
        }
        return false;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean hasSkippedNodes() {
        return skipped;
    }

    public List<ValueCombination> getCombinations() {
        return combinations;
    }
}
