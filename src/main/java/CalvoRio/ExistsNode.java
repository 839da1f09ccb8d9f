package CalvoRio;

import cdata.sql.SqlSubQueryExpression;

/**
 * EXISTS (subquery). Its children are the outer columns the subquery refers to, which the enclosing
 * statement binds; the subquery runs for each combination of their values.
 */
public class ExistsNode extends ColumnNode {
    private final SqlSubQueryExpression subQuery;
    private final boolean inGroup;
    private final QueryConnector connector;
    private final QueryContext context;

    public ExistsNode(java.util.List<SubqueryRef> refs, SqlSubQueryExpression subQuery, String alias, FilterNode parent, boolean inGroup,
                      QueryConnector connector, QueryContext context) {
        super(alias, ColumnNode.DEFAULT_TABLE, parent, true);
        this.subQuery = subQuery;
        this.inGroup = inGroup;
        this.connector = connector;
        this.context = context;
        for (SubqueryRef ref : refs) {
            attach(null, ref);
        }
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

    @Override
    public String describeClause() {
        return "EXISTS " + super.describeClause();
    }
}
