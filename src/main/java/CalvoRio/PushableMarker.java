package CalvoRio;

import cdata.sql.ErrorRecord;
import cdata.sql.IResultSet;
import cdata.sql.SqlSubQueryExpression;

/**
 * A subquery that refers to no column of the enclosing statement: it runs once, and its value can
 * be put into the statement pushed to the source in its place. It must give one column, and at
 * most one row; no row gives NULL.
 */
public class PushableMarker extends SubQueryBase {
    private final boolean inGroup;

    public PushableMarker(SqlSubQueryExpression subQuery, String alias, FilterNode parent, boolean inGroup, QueryConnector connector,
                          QueryContext context) {
        super(subQuery, alias, parent, false, true, connector, context);
        this.inGroup = inGroup;
    }

    @Override
    protected ColumnNode createSubQueryNode(SqlSubQueryExpression subQuery, String alias, FilterNode filter, boolean hasCorrelation,
                                            QueryConnector dataAccess, QueryContext session) throws Exception {
        return new PushableMarker(subQuery, alias, filter, inGroup, dataAccess, session);
    }

    @Override
    protected boolean isValidResult(IResultSet resultSet) throws Exception {
        return resultSet != null && resultSet.getColumnCount() == 1;
    }

    @Override
    protected ValueNode createResultObject(IResultSet resultSet) throws Exception {
        return scalar(resultSet, getExpression());
    }

    /**
     * The value of a scalar sub-query's result: its first column's in its one row, NULL for no row.
     */
    static Value scalar(IResultSet resultSet, Object expression) throws Exception {
        int type = resultSet.getMetadata()[0].getDataType();
        if (!resultSet.next()) {
            return new Value(null, type);
        }
        Value value = new Value(resultSet.getValue(0), type);
        if (resultSet.next()) {
            throw ErrorFactory.create(new ErrorRecord(CARDINALITY_MESSAGE + expression));
        }
        return value;
    }

    /**
     * The subquery's value, read when first asked for.
     */
    @Override
    public Value evaluate(RowBuffer row) throws Exception {
        return (Value) open(row);
    }
}
