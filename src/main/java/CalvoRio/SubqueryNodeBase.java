package CalvoRio;

import cdata.sql.SqlSubQueryExpression;

/**
 * A node that stands for a subquery of the statement being bound: the subquery, the engine it runs
 * through and the context of the enclosing statement.
 */
public abstract class SubqueryNodeBase extends ColumnNode {
    private final SqlSubQueryExpression subQuery;
    private final boolean inGroup;
    private final QueryConnector connector;
    private final QueryContext context;

    protected SubqueryNodeBase(String alias, FilterNode parent, SqlSubQueryExpression subQuery, boolean inGroup,
                               QueryConnector connector, QueryContext context) {
        super(alias, ColumnNode.DEFAULT_TABLE, parent, true);
        this.subQuery = subQuery;
        this.inGroup = inGroup;
        this.connector = connector;
        this.context = context;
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
}
