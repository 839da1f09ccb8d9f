package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.SqlSubQueryExpression;

/**
 * The subquery of several columns on the right of a row IN: (a, b) IN (SELECT x, y ...), as the
 * binder makes it; RowValueSubQuery reads and writes its rows.
 */
public class SubqueryColumnsNode extends RowValueSubQuery implements RowSubQueryNode {
    private final SubqueryScalarNode.Context subContext;
    private final int columnCount;

    public SubqueryColumnsNode(SqlSubQueryExpression subQuery, String alias, FilterNode parent, boolean inGroup,
                               QueryConnector connector, QueryContext context, SubqueryScalarNode.Context subContext, int columnCount) {
        super(subQuery, alias, (PredicateNode) parent,
              parent instanceof PredicateNode && ((PredicateNode) parent).getComparisonType() == ComparisonType.NOT_IN, connector,
              context, SubQueryFilter.Mode.Uncorrelated, columnCount);
        this.subContext = subContext;
        this.columnCount = columnCount;
    }

    public SubqueryScalarNode.Context getSubContext() {
        return subContext;
    }

    @Override
    public SqlSubQueryExpression getSubQuery() {
        return (SqlSubQueryExpression) getExpression();
    }

    /**
     * The number of columns the subquery selects.
     */
    @Override
    public int getColumnCount() {
        return columnCount;
    }
}
