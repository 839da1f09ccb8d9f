package CalvoRio;

import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;

/**
 * The one-column subquery on the right of IN, under the name PredicateNode gives it;
 * SubqueryScalarNode is the node.
 */
public interface SubQueryNode extends FilterNode {
    SqlSubQueryExpression getSubQuery();

    /**
     * The table the subquery reads (its FROM).
     */
    default SqlTable getSourceTable() {
        return getSubQuery().getQuery().getTable();
    }
}
