package CalvoRio;

import cdata.sql.ComparisonType;

/**
 * The name the planners build a ComparisonCondition under: one comparison of a plan key with an
 * operand.
 */
public class ConditionItem extends ComparisonCondition {
    public ConditionItem(ColumnAccessor accessor, ComparisonType type, PropagationLevel level) {
        super(accessor, type, level);
    }
}
