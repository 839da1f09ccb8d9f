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

import java.util.Hashtable;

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

    /**
     * The subquery's rows for the row: it runs with each outer column it names (its children)
     * replaced by the row's value.
     */
    protected IResultSet execute(RowBuffer row) throws Exception {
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
        return getConnector().execute(definition, 0, false);
    }

    private static String key(String table, String column) {
        return (table + "." + column).toLowerCase();
    }
}
