package CalvoRio;

import cdata.sql.SqlSubQueryExpression;

/**
 * A subquery that refers to no column of the enclosing statement: it runs once, and its value can
 * be put into the statement pushed to the source in its place.
 */
public class PushableMarker extends ColumnNode {
    private final SqlSubQueryExpression subQuery;
    private final boolean inGroup;
    private final QueryConnector connector;
    private final QueryContext context;

    public PushableMarker(SqlSubQueryExpression subQuery, String alias, FilterNode parent, boolean inGroup, QueryConnector connector,
                          QueryContext context) {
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

    /**
     * Its value does not depend on the rows of the enclosing statement.
     */
    @Override
    public boolean isDeferred() {
        return true;
    }
}
