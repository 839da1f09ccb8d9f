package CalvoRio;

import cdata.sql.SqlSubQueryExpression;

/**
 * The several-column subquery on the right of a row IN, under the name PredicateNode gives it;
 * SubqueryColumnsNode is the node.
 */
public interface RowSubQueryNode extends FilterNode {
    SqlSubQueryExpression getSubQuery();

    int getColumnCount();
}
