/*
 * Checks how ConditionItem.mergeWith combines two comparisons against integer constants on one
 * key. merge renders each resulting condition as its comparison type, a space, its constant value
 * and a semicolon, so an empty string means the pair can never hold together and two entries mean
 * both conditions are kept.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cdata.sql.ComparisonType;
import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class ComparisonConditionTest {
    private final QueryContext ctx = new QueryContext(null);

    /**
     * Wraps an INTEGER constant, possibly null, in a ConstantNode and a ConditionItem with value
     * propagation.
     */
    private ConditionItem cond(ComparisonType type, Integer value) {
        ConstantNode node = new ConstantNode(new SqlConstantColumn(new SqlValueExpression(new SqlValue(Types.INTEGER, value, null))), null, null);
        return new ConditionItem(new ColumnAccessor(node, ctx.getTableNames()), type, PropagationLevel.ValuePropagation);
    }

    /**
     * mode is passed straight to mergeWith as the SQL type to compare by; with Integer.MIN_VALUE
     * the test expects both inputs back unmerged.
     */
    private String merge(ConditionItem left, ConditionItem right, int mode) throws Exception {
        StringBuilder text = new StringBuilder();
        for (ComparisonCondition c : left.mergeWith(right, mode, ctx)) {
            text.append(c.getComparisonType()).append(' ').append(c.getNode().getRef().getValue()).append(';');
        }
        return text.toString();
    }

    @Test
    void mergesTwoConditionsOnOneKeyByValue() throws Exception {
        // The tighter bound wins: x < 5 with x < 3 gives x < 3, x > 7 with x >= 2 gives x > 7, and
        // x = 4 with x <= 4 gives x = 4.
        assertEquals("SMALLER 3;", merge(cond(ComparisonType.SMALLER, 5), cond(ComparisonType.SMALLER, 3), Types.INTEGER));
        assertEquals("BIGGER 7;", merge(cond(ComparisonType.BIGGER, 7), cond(ComparisonType.BIGGER_EQUAL, 2), Types.INTEGER));
        assertEquals("EQUAL 4;", merge(cond(ComparisonType.EQUAL, 4), cond(ComparisonType.SMALLER_EQUAL, 4), Types.INTEGER));
        // Contradictions yield nothing (x = 4 with x > 5, x > 9 with x < 2), while the open range
        // 2 < x < 9 keeps both bounds.
        assertEquals("", merge(cond(ComparisonType.EQUAL, 4), cond(ComparisonType.BIGGER, 5), Types.INTEGER));
        assertEquals("BIGGER 2;SMALLER 9;", merge(cond(ComparisonType.BIGGER, 2), cond(ComparisonType.SMALLER, 9), Types.INTEGER));
        assertEquals("", merge(cond(ComparisonType.BIGGER, 9), cond(ComparisonType.SMALLER, 2), Types.INTEGER));
        assertEquals("SMALLER 5;SMALLER 3;", merge(cond(ComparisonType.SMALLER, 5), cond(ComparisonType.SMALLER, 3), Integer.MIN_VALUE));
        // IS only tests for NULL: the same test twice keeps one, IS with IS NOT holds never
        assertEquals("IS null;", merge(cond(ComparisonType.IS, null), cond(ComparisonType.IS, null), Types.INTEGER));
        assertEquals("", merge(cond(ComparisonType.IS, null), cond(ComparisonType.IS_NOT, null), Types.INTEGER));
    }
}
