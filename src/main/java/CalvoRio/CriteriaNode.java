package CalvoRio;

import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;

/**
 * A comparison node under the name the column checks give it; PredicateNode is the node.
 */
public interface CriteriaNode {
    SqlConditionNode getCriteria();

    /**
     * The right side of the comparison as parsed, or null.
     */
    default SqlExpression getRightExpression() {
        SqlConditionNode criteria = getCriteria();
        return criteria instanceof SqlCriteria ? ((SqlCriteria) criteria).getRight() : null;
    }
}
