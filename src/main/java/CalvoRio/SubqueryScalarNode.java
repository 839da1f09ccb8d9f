package CalvoRio;

import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;

import java.util.List;

/**
 * The one-column subquery on the right of IN (or of IS [NOT] DISTINCT FROM): x IN (SELECT a ...).
 * Its context gives the definition of the enclosing query and its source tables, through which a
 * correlated subquery finds the outer columns.
 */
public class SubqueryScalarNode extends SubqueryNodeBase implements SubQueryNode {
    private final Context subContext;

    public SubqueryScalarNode(SqlSubQueryExpression subQuery, String alias, FilterNode parent, boolean inGroup,
                              QueryConnector connector, QueryContext context, Context subContext) {
        super(alias, parent, subQuery, inGroup, connector, context);
        this.subContext = subContext;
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
