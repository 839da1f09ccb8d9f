package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.IResultSet;
import cdata.sql.SqlExpression;
import cdata.sql.SqlSubQueryExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the sub-queries on the right of IN or IS [NOT] DISTINCT FROM: the rows the sub-query
 * gives are read once into a set of row keys, which the predicate matches values against and the
 * planner writes as literal rows. The subclass checks the columns, reads the rows and writes them.
 */
abstract class SubQueryFilter extends SubQueryBase {
    /**
     * Whether the sub-query is run once (Uncorrelated) or reads columns of the enclosing
     * statement and is run for each outer row (Correlated).
     */
    enum Mode {
        Uncorrelated, Correlated
    }

    private final Mode mode;
    private final boolean not;
    private final QueryConnector connector;

    SubQueryFilter(SqlSubQueryExpression subQuery, String alias, PredicateNode filter, boolean hasNot, QueryConnector connector,
                   QueryContext ctx, Mode mode) {
        super(subQuery, alias, filter, mode == Mode.Correlated, mode != Mode.Correlated, connector, ctx);
        this.mode = mode;
        this.not = hasNot;
        this.connector = connector;
    }

    protected abstract ColumnNode copyWith(SqlSubQueryExpression subQuery, String alias, FilterNode filterNode, boolean isOpposite,
                                           QueryConnector connector, QueryContext ctx);

    /**
     * True when the result has the columns the comparison needs.
     */
    protected abstract boolean hasMatchingColumns(IResultSet result) throws Exception;

    protected abstract ValueKey readRows(IResultSet result) throws Exception;

    /**
     * The rows as literal expressions, one array per row.
     */
    protected abstract List<SqlExpression[]> toExpressionRows(ValueKey rows) throws Exception;

    /**
     * The rows as the text of an IN (or DISTINCT FROM) clause, or null when there are none.
     */
    protected abstract String buildInClause(boolean not) throws Exception;

    /**
     * The rows as constant nodes, one array per row, or null when there are none.
     */
    protected abstract List<ColumnRef[]> collectRows(boolean not) throws Exception;

    @Override
    protected ColumnNode createSubQueryNode(SqlSubQueryExpression subQuery, String alias, FilterNode filter, boolean hasCorrelation,
                                            QueryConnector dataAccess, QueryContext session) throws Exception {
        return copyWith(subQuery, alias, filter, not, dataAccess, session);
    }

    @Override
    protected boolean isValidResult(IResultSet resultSet) throws Exception {
        return resultSet != null && hasMatchingColumns(resultSet);
    }

    @Override
    protected ValueNode createResultObject(IResultSet resultSet) throws Exception {
        return readRows(resultSet);
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * True for NOT IN.
     */
    public boolean isNot() {
        return not;
    }

    public QueryConnector getConnector() {
        return connector;
    }

    /**
     * Rows holding a NULL are kept only for IS [NOT] DISTINCT FROM, where a NULL matches a NULL;
     * IN can never match them.
     */
    protected boolean includeNulls() {
        FilterNode filter = getFilter();
        if (!(filter instanceof PredicateNode)) {
            return false;
        }
        ComparisonType type = ((PredicateNode) filter).getComparisonType();
        return type == ComparisonType.DISTINCT_FROM || type == ComparisonType.NOT_DISTINCT_FROM;
    }

    protected boolean moveFirst(IResultSet result) throws Exception {
        return result.next();
    }

    /**
     * True while the row index is under the engine's row limit, when one is set.
     */
    protected boolean withinRowLimit(int row) {
        ExecOptions options = connector.getExecOptions();
        return options == null || !options.isJoinRowLimitEnabled() || row < options.getJoinRowLimit();
    }

    /**
     * Ends the read; a row still pending means the row limit cut the rows short, which is traced
     * as a warning.
     */
    protected void finishRead(boolean pending, IResultSet result) throws Exception {
        if (pending) {
            ExecModel.getTracer(getContext().getConnection()).log(LogMessage.create("Sub-query rows cut at the row limit: "
                    + getExpression()), TraceLevel.WARNING);
        }
    }

    /**
     * The rows the sub-query gave, read when first asked for.
     */
    protected KeyMap getKeys(boolean not) throws Exception {
        return (KeyMap) getOrEvaluateResult(false);
    }

    protected List<ColumnRef[]> getRowValues(boolean not) throws Exception {
        return collectRows(not);
    }

    /**
     * The rows as a set of row values, each the set of its column values, which the predicate
     * matches the left row against.
     */
    @Override
    public Value evaluate(RowBuffer row) throws Exception {
        KeyMap keys = (KeyMap) open(row);
        List<Value> rows = new ArrayList<Value>();
        for (ValueKey key : keys.keySet()) {
            List<Value> columns = new ArrayList<Value>();
            for (ValueKey column : (CompositeKey) key) {
                columns.add(new Value(column.getValue(), column instanceof ScalarKey ? ((ScalarKey) column).getType() : java.sql.Types.OTHER));
            }
            rows.add(new ValueSet(columns));
        }
        return new ValueSet(rows);
    }
}
