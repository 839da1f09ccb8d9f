package CalvoRio;

import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlJoin;
import cdata.sql.SqlLogicalOperator;

/**
 * AND or OR of two conditions.
 */
public class LogicalNode extends BaseCondition implements JoinCondition {
    private final SqlJoin join;
    private final boolean inGroup;

    /**
     * @param join the join whose ON condition this is, or null
     * @param inGroup true when the condition is evaluated over grouped rows (HAVING)
     */
    public LogicalNode(SqlCondition condition, FilterNode parent, SqlJoin join, boolean inGroup) {
        super(condition.getLogicOp() == null ? null : condition.getLogicOp().toString().toUpperCase(), parent, condition);
        this.join = join;
        this.inGroup = inGroup;
    }

    @Override
    public SqlJoin getJoin() {
        return join != null ? join : super.getJoin();
    }

    @Override
    public SqlConditionNode getCondition() {
        return getCriteria();
    }

    /**
     * AND or OR of the two outcomes, three-valued.
     */
    @Override
    protected Value compareValues(Value value1, Value value2) {
        Outcome left = outcomeOf(value1);
        Outcome right = outcomeOf(value2);
        return ((SqlCondition) getCriteria()).getLogicOp() == SqlLogicalOperator.Or ? left.or(right) : left.and(right);
    }

    @Override
    public boolean isOuter() {
        return inGroup || super.isOuter();
    }

    /**
     * AND or OR.
     */
    public SqlLogicalOperator getOperator() {
        return ((SqlCondition) getCriteria()).getLogicOp();
    }
}
