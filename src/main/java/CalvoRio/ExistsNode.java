package CalvoRio;

import cdata.sql.IResultSet;
import cdata.sql.SqlSubQueryExpression;

import java.sql.Types;

/**
 * EXISTS (subquery). Its children are the outer columns the subquery refers to, which the enclosing
 * statement binds; the subquery runs for each combination of their values.
 */
public class ExistsNode extends SubqueryNodeBase {
    public ExistsNode(java.util.List<SubqueryRef> refs, SqlSubQueryExpression subQuery, String alias, FilterNode parent, boolean inGroup,
                      QueryConnector connector, QueryContext context) {
        super(alias, parent, subQuery, inGroup, connector, context);
        for (SubqueryRef ref : refs) {
            attach(null, ref);
        }
    }

    @Override
    public String describeClause() {
        return "EXISTS " + super.describeClause();
    }

    /**
     * TRUE when the subquery gives a row, run with each outer column it names replaced by the
     * row's value.
     */
    @Override
    public Value evaluate(RowBuffer row) throws Exception {
        IResultSet rs = execute(row);
        try {
            return new Value(rs.next(), Types.BOOLEAN);
        } finally {
            rs.close();
        }
    }
}
