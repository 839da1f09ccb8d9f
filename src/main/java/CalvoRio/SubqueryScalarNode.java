package CalvoRio;

import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;

import java.util.List;

/**
 * The one-column subquery on the right of IN (or of IS [NOT] DISTINCT FROM): x IN (SELECT a ...).
 * Its context gives the definition of the enclosing query and its source tables, through which a
 * correlated subquery finds the outer columns.
 */
public class SubqueryScalarNode extends ColumnNode implements SubQueryNode {
    private final SqlSubQueryExpression subQuery;
    private final boolean inGroup;
    private final QueryConnector connector;
    private final QueryContext context;
    private final Context subContext;

    public SubqueryScalarNode(SqlSubQueryExpression subQuery, String alias, FilterNode parent, boolean inGroup,
                              QueryConnector connector, QueryContext context, Context subContext) {
        super(alias, ColumnNode.DEFAULT_TABLE, parent, true);
        this.subQuery = subQuery;
        this.inGroup = inGroup;
        this.connector = connector;
        this.context = context;
        this.subContext = subContext;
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

    public Context getSubContext() {
        return subContext;
    }

    /**
     * The enclosing query's definition and source tables.
     */
    public static class Context {
        private final QueryDefinition definition;
        private final List<SqlTable> sourceTables;

        public Context(QueryDefinition definition, List<SqlTable> sourceTables) {
            this.definition = definition;
            this.sourceTables = sourceTables;
        }

        public QueryDefinition getDefinition() {
            return definition;
        }

        public List<SqlTable> getSourceTables() {
            return sourceTables;
        }
    }
}
