package CalvoRio;

import cdata.sql.IResultSet;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlModifier;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

import java.sql.Types;
import java.util.Hashtable;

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
        final Hashtable<String, SqlExpression> values = new Hashtable<String, SqlExpression>();
        if (getChildren() != null) {
            for (ExpressionNode child : getChildren()) {
                SubqueryRef ref = (SubqueryRef) child;
                Value value = ref.getColumnRef().evaluate(row);
                values.put(key(ref.getTable().getAlias(), ref.getName()),
                    new SqlValueExpression(new SqlValue(value.getType(), value.getValue(), null)));
            }
        }
        SqlQueryStatement query = (SqlQueryStatement) getSubQuery().getQuery().clone();
        new SqlModifier() {
            @Override
            protected SqlExpression modifyExpression(SqlExpression expression) throws Exception {
                if (expression instanceof SqlColumn && ((SqlColumn) expression).getTable() != null) {
                    SqlExpression value = values.get(key(((SqlColumn) expression).getTable().getName(), ((SqlColumn) expression).getColumnName()));
                    if (value != null) {
                        return value;
                    }
                }
                return super.modifyExpression(expression);
            }
        }.modify(new SqlParser(query));
        QueryDefinition definition = getConnector().prepare(getContext().getSession(), new SqlParser(query), null, null);
        IResultSet rs = getConnector().execute(definition, 0, false);
        try {
            return new Value(rs.next(), Types.BOOLEAN);
        } finally {
            rs.close();
        }
    }

    private static String key(String table, String column) {
        return (table + "." + column).toLowerCase();
    }
}
