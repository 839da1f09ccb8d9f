package CalvoRio;

import cdata.sql.SqlSubQueryExpression;

/**
 * The subquery of several columns on the right of a row IN: (a, b) IN (SELECT x, y ...).
 */
public class SubqueryColumnsNode extends ColumnNode implements RowSubQueryNode {
    private final SqlSubQueryExpression subQuery;
    private final boolean inGroup;
    private final QueryConnector connector;
    private final QueryContext context;
    private final SubqueryScalarNode.Context subContext;
    private final int columnCount;

    public SubqueryColumnsNode(SqlSubQueryExpression subQuery, String alias, FilterNode parent, boolean inGroup,
                               QueryConnector connector, QueryContext context, SubqueryScalarNode.Context subContext, int columnCount) {
        super(alias, ColumnNode.DEFAULT_TABLE, parent, true);
        this.subQuery = subQuery;
        this.inGroup = inGroup;
        this.connector = connector;
        this.context = context;
        this.subContext = subContext;
        this.columnCount = columnCount;
    }

    public SqlSubQueryExpression getSubQuery() {
        return subQuery;
    }

    /**
     * The engine the subquery runs through.
     */
    public QueryConnector getConnector() {
        return connector;
    }

    public QueryContext getContext() {
        return context;
    }

    /**
     * True when the subquery is part of a condition over grouped rows (HAVING).
     */
    public boolean isInGroup() {
        return inGroup;
    }

    @Override
    public cdata.sql.SqlExpression getExpression() {
        return subQuery;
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
