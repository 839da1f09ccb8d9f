package CalvoRio;

import cdata.sql.SqlSubQueryExpression;

/**
 * The subquery of several columns on the right of a row IN: (a, b) IN (SELECT x, y ...).
 */
public class SubqueryColumnsNode extends SubqueryNodeBase implements RowSubQueryNode {
    private final SubqueryScalarNode.Context subContext;
    private final int columnCount;

    public SubqueryColumnsNode(SqlSubQueryExpression subQuery, String alias, FilterNode parent, boolean inGroup,
                               QueryConnector connector, QueryContext context, SubqueryScalarNode.Context subContext, int columnCount) {
        super(alias, parent, subQuery, inGroup, connector, context);
        this.subContext = subContext;
        this.columnCount = columnCount;
    }

    public SubqueryScalarNode.Context getSubContext() {
        return subContext;
    }

    /**
     * The number of columns the subquery selects.
     */
    public int getColumnCount() {
        return columnCount;
    }
}
