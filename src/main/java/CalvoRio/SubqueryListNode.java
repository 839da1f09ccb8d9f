package CalvoRio;

import cdata.sql.SqlSubQueryExpression;

/**
 * A subquery used as a value that refers to columns of the enclosing statement, so it runs for
 * each outer row. Its children are those outer columns.
 */
public class SubqueryListNode extends ColumnNode {
    private final SqlSubQueryExpression subQuery;
    private final boolean inGroup;
    private final QueryConnector connector;
    private final QueryContext context;
    private final boolean existsKeyword;

    public SubqueryListNode(boolean existsKeyword, java.util.List<SubqueryRef> refs, SqlSubQueryExpression subQuery, String alias,
                            FilterNode parent, boolean inGroup, QueryConnector connector, QueryContext context) {
        super(alias, ColumnNode.DEFAULT_TABLE, parent, true);
        this.subQuery = subQuery;
        this.inGroup = inGroup;
        this.connector = connector;
        this.context = context;
        this.existsKeyword = existsKeyword;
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

    /**
     * True when the subquery is an operand of another node rather than a select item of its own.
     */
    public boolean hasParentNode() {
        return existsKeyword;
    }
}
