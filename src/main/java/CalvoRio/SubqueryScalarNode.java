package CalvoRio;

import cdata.sql.IResultSet;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The one-column subquery on the right of IN (or of IS [NOT] DISTINCT FROM): x IN (SELECT a ...).
 * It runs once and gives the values of its rows as a ValueSet. Its context gives the definition of
 * the enclosing query and its source tables, through which a correlated subquery finds the outer
 * columns.
 */
public class SubqueryScalarNode extends SubQueryBase implements SubQueryNode {
    private final Context subContext;
    private final boolean inGroup;

    public SubqueryScalarNode(SqlSubQueryExpression subQuery, String alias, FilterNode parent, boolean inGroup,
                              QueryConnector connector, QueryContext context, Context subContext) {
        super(subQuery, alias, parent, false, true, connector, context);
        this.subContext = subContext;
        this.inGroup = inGroup;
    }

    public Context getSubContext() {
        return subContext;
    }

    @Override
    public SqlSubQueryExpression getSubQuery() {
        return (SqlSubQueryExpression) getExpression();
    }

    @Override
    protected ColumnNode createSubQueryNode(SqlSubQueryExpression subQuery, String alias, FilterNode filter, boolean hasCorrelation,
                                            QueryConnector dataAccess, QueryContext session) throws Exception {
        return new SubqueryScalarNode(subQuery, alias, filter, inGroup, dataAccess, session, subContext);
    }

    @Override
    protected boolean isValidResult(IResultSet resultSet) throws Exception {
        return resultSet != null && resultSet.getColumnCount() == 1;
    }

    @Override
    protected ValueNode createResultObject(IResultSet resultSet) throws Exception {
        int type = resultSet.getMetadata()[0].getDataType();
        List<Value> values = new ArrayList<Value>();
        while (resultSet.next()) {
            values.add(new Value(resultSet.getValue(0), type));
        }
        return new ValueSet(values);
    }

    /**
     * The values of the subquery's rows, read when first asked for.
     */
    @Override
    public Value evaluate(RowBuffer row) throws Exception {
        return (Value) open(row);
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
