package CalvoRio;

import cdata.sql.IResultSet;
import cdata.sql.SqlSubQueryExpression;

/**
 * A subquery used as a value that refers to columns of the enclosing statement, so it runs for
 * each outer row. Its children are those outer columns. It must give one column, and at most one
 * row; no row gives NULL.
 */
public class SubqueryListNode extends SubqueryNodeBase {
    private final boolean existsKeyword;

    public SubqueryListNode(boolean existsKeyword, java.util.List<SubqueryRef> refs, SqlSubQueryExpression subQuery, String alias,
                            FilterNode parent, boolean inGroup, QueryConnector connector, QueryContext context) {
        super(alias, parent, subQuery, inGroup, connector, context);
        this.existsKeyword = existsKeyword;
        for (SubqueryRef ref : refs) {
            attach(null, ref);
        }
    }

    /**
     * True when the subquery is an operand of another node rather than a select item of its own.
     */
    public boolean hasParentNode() {
        return existsKeyword;
    }

    /**
     * Its value is the engine's, not a source column's.
     */
    @Override
    public boolean isDeferred() {
        return true;
    }

    @Override
    public Value evaluate(RowBuffer row) throws Exception {
        IResultSet rs = execute(row);
        try {
            return PushableMarker.scalar(rs, getExpression());
        } finally {
            rs.close();
        }
    }
}
