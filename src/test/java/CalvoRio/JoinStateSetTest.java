/*
 * Exercises the key-plan algebra of JoinStateSet. intersect combines the conditions two PlanNodes
 * put on their keys, dropping the result when they contradict; union keeps alternatives only for
 * keys both plans share. add collects a table's plans and build selects what is usable when that
 * table is read at a given position and level. Plans are made over table t by a helper and
 * compared through a compact text rendering.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cdata.sql.ComparisonType;
import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlTable;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class JoinStateSetTest {
    private final QueryContext ctx = new QueryContext(null);
    private final SqlTable t = SqlTable.createBuilder("t").build();

    /**
     * Builds a plan with one key, an INTEGER column of t, holding a single condition that compares
     * it to an integer constant at the given level; plan("a", BIGGER, 1) renders as "t.a:BIGGER
     * 1,|".
     */
    private PlanNode plan(String column, ComparisonType type, int value, PropagationLevel level) {
        GeneralColumnNode key = new GeneralColumnNode(column, t);
        key.setDataType(Types.INTEGER);
        ConstantNode operand = new ConstantNode(new SqlConstantColumn(new SqlValueExpression(new SqlValue(Types.INTEGER, value, null))), null, null);
        ConditionItemList items = new ConditionItemList();
        items.add(new ConditionItem(new ColumnAccessor(operand, ctx.getTableNames()), type, level));
        ColumnAccessor accessor = new ColumnAccessor(key, ctx.getTableNames());
        return new PlanNode(accessor, new ConditionEvaluator(accessor, items), ctx);
    }

    /**
     * Uses the same level the tests pass to intersect and union, so these conditions take part in
     * merging.
     */
    private PlanNode plan(String column, ComparisonType type, int value) {
        return plan(column, type, value, PropagationLevel.ValuePropagation);
    }

    /**
     * Renders each key as "key:", each alternative condition list as its conditions written "TYPE
     * value," and closed by "|"; a condition whose operand is a column shows its value as null.
     */
    private static String text(PlanNode plan) {
        StringBuilder text = new StringBuilder();
        for (ColumnAccessor key : plan.keySet()) {
            text.append(key).append(':');
            for (ConditionItemList items : plan.get(key)) {
                for (ComparisonCondition c : items) {
                    text.append(c.getComparisonType()).append(' ').append(c.getNode().getRef().getValue()).append(',');
                }
                text.append('|');
            }
        }
        return text.toString();
    }

    @Test
    void intersectMergesConditionsOfOneKeyAndKeepsOtherKeys() throws Exception {
        PropagationLevel level = PropagationLevel.ValuePropagation;
        // a > 1 AND a >= 3 narrows to the tighter bound, a >= 3.
        assertEquals("t.a:BIGGER_EQUAL 3,|", text(JoinStateSet.intersect(plan("a", ComparisonType.BIGGER, 1), plan("a", ComparisonType.BIGGER_EQUAL, 3), level, ctx)));
        // Conditions on different keys are not merged; both keys are kept side by side.
        assertEquals("t.a:EQUAL 4,|t.b:SMALLER 2,|", text(JoinStateSet.intersect(plan("a", ComparisonType.EQUAL, 4), plan("b", ComparisonType.SMALLER, 2), level, ctx)));
        // a = 4 AND a > 5 can never hold, and a missing plan leaves none
        assertNull(JoinStateSet.intersect(plan("a", ComparisonType.EQUAL, 4), plan("a", ComparisonType.BIGGER, 5), level, ctx));
        assertNull(JoinStateSet.intersect(plan("a", ComparisonType.EQUAL, 4), null, level, ctx));
        // conditions below the level are kept unmerged
        assertEquals("t.a:EQUAL 4,BIGGER 5,|", text(JoinStateSet.intersect(plan("a", ComparisonType.EQUAL, 4, PropagationLevel.Inactive), plan("a", ComparisonType.BIGGER, 5), level, ctx)));
    }

    @Test
    void unionKeepsAlternativesOfSharedKeysOnly() {
        PropagationLevel level = PropagationLevel.ValuePropagation;
        // Both plans constrain a, so each list survives as a separate alternative.
        assertEquals("t.a:EQUAL 1,|EQUAL 2,|", text(JoinStateSet.union(plan("a", ComparisonType.EQUAL, 1), plan("a", ComparisonType.EQUAL, 2), level, ctx)));
        // Keys a and b share nothing, so no alternative remains for every branch and the union is
        // null.
        assertNull(JoinStateSet.union(plan("a", ComparisonType.EQUAL, 1), plan("b", ComparisonType.EQUAL, 2), level, ctx));
    }

    @Test
    void tablePlansAddUpAndBuildKeepsWhatIsKnownWhenTheTableIsRead() throws Exception {
        SqlTable u = SqlTable.createBuilder("u").build();
        JoinStateSet states = new JoinStateSet();
        // The third argument is null in every add here.
        states.add(t, plan("a", ComparisonType.EQUAL, 1), null);
        GeneralColumnNode key = new GeneralColumnNode("id", u);
        ConditionItemList items = new ConditionItemList();
        // u.id is bound to t.id at Optimized level, a condition that needs t's row to be
        // evaluated.
        items.add(new ConditionItem(new ColumnAccessor(new GeneralColumnNode("id", t), ctx.getTableNames()), ComparisonType.EQUAL, PropagationLevel.Optimized));
        ColumnAccessor accessor = new ColumnAccessor(key, ctx.getTableNames());
        states.add(u, new PlanNode(accessor, new ConditionEvaluator(accessor, items), ctx), null);
        // The builds below still show the plans added before, so this null add drops nothing.
        states.add(u, null, null);
        PlanNode constant = plan("x", ComparisonType.BIGGER, 5);
        // Moves the constant condition from key t.x onto key u.id, so it sits under the same key
        // as the join condition.
        constant.put(new ColumnAccessor(key, ctx.getTableNames()), constant.remove(constant.firstKey()));
        states.add(u, constant, null);
        // read first, u knows only its constant bound; read after t, also t's column
        assertEquals("u.id:BIGGER 5,|", text(states.build(u, 0, PropagationLevel.ValuePropagation, null)));
        // At position 1 t has been read, so the EQUAL on t.id comes back, shown as null because
        // its operand is a column, before the constant bound.
        assertEquals("u.id:EQUAL null,BIGGER 5,|", text(states.build(u, 1, PropagationLevel.ValuePropagation, null)));
        // Building at Optimized keeps the Optimized join condition but not the constant, which was
        // added at ValuePropagation.
        assertEquals("u.id:EQUAL null,|", text(states.build(u, 1, PropagationLevel.Optimized, null)));
        // Read first and at Optimized, neither condition qualifies, so build gives null.
        assertNull(states.build(u, 0, PropagationLevel.Optimized, null));
    }
}
