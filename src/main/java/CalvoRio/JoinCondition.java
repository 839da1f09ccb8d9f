package CalvoRio;

import cdata.sql.SqlConditionNode;
import cdata.sql.SqlExpression;
import cdata.sql.SqlJoin;

/**
 * A condition node that belongs to a join: the ON condition of the join it names.
 */
public interface JoinCondition extends FilterNode {
    SqlJoin getJoin();

    SqlConditionNode getCondition();

    /**
     * The SQL of the condition.
     */
    SqlExpression getExpression();

    /**
     * TRUE, FALSE or UNKNOWN for the joined row.
     */
    Value evaluate(RowBuffer row) throws Exception;

    /**
     * The planner's name for getCondition.
     */
    default SqlConditionNode getConditionNode() {
        return getCondition();
    }
}
