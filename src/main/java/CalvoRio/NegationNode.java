/*
 * Evaluates NOT of a single child condition: the child's value for a row is turned into an outcome
 * by outcomeOf and negated, while a join passed in and an inGroup flag override what BaseCondition
 * reports.
 */
package CalvoRio;

import cdata.sql.SqlConditionNot;
import cdata.sql.SqlJoin;

/**
 * NOT of a condition, which is its only child.
 */
public class NegationNode extends BaseCondition {
    private final SqlJoin join;
    private final boolean inGroup;

    public NegationNode(SqlConditionNot condition, FilterNode parent, SqlJoin join, boolean inGroup) {
        super("NOT", parent, condition);
        this.join = join;
        this.inGroup = inGroup;
    }

    @Override
    public SqlJoin getJoin() {
        // A null join falls back to BaseCondition's.
        return join != null ? join : super.getJoin();
    }

    /**
     * NOT of the condition, its only child.
     */
    @Override
    public Value evaluate(RowBuffer row) throws Exception {
        return compareValues(getChildren().get(0).evaluate(row), null);
    }

    @Override
    protected Value compareValues(Value value1, Value value2) {
        // Only value1 counts; evaluate passes null.
        return outcomeOf(value1).negate();
    }

    @Override
    public boolean isOuter() {
        return inGroup || super.isOuter();
    }
}
