/*
 * Checks how TableCondition combines predicate texts flagged valid or not for one table. Valid
 * text is kept in the combinations. Invalid text is dropped from an AND, but it leaves a lone
 * condition or an OR not pushable.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TableConditionTest {
    private final QueryContext ctx = new QueryContext(null);

    private TableCondition cond(boolean valid, String text) {
        return new TableCondition(valid, text, null, null, false, ctx);
    }

    @Test
    void onlyTextValidForTheTableIsPushed() {
        // the planner passes true for a predicate that matches the table (PushdownPlanner.evaluateFilter)
        assertEquals("[a = 1]", cond(true, "a = 1").getCombinations().toString());
        assertFalse(cond(false, "u.b = 2").isPushable());
        // The AND keeps only the valid side and records that a node was skipped.
        TableCondition both = cond(true, "a = 1").and(cond(false, "u.b = 2"));
        assertEquals("[a = 1]", both.getCombinations().toString());
        assertTrue(both.hasSkippedNodes());
        // An OR cannot drop either side, so one invalid side makes the whole condition not
        // pushable.
        assertFalse(cond(true, "a = 1").or(cond(false, "u.b = 2")).isPushable());
        // Negation wraps the kept text in parentheses after NOT, as AND does for each side.
        assertEquals("[NOT (a = 1)]", cond(true, "a = 1").negate().getCombinations().toString());
        assertEquals("[(a = 1) AND (a = 2)]", cond(true, "a = 1").and(cond(true, "a = 2")).getCombinations().toString());
    }
}
