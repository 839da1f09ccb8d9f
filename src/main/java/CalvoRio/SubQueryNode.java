package CalvoRio;

import cdata.sql.SqlSubQueryExpression;

/**
 * The one-column subquery on the right of IN, under the name PredicateNode gives it;
 * SubqueryScalarNode is the node.
 */
public interface SubQueryNode extends FilterNode {
    SqlSubQueryExpression getSubQuery();
}
