package CalvoRio;

import cdata.sql.SqlFormulaColumn;

/**
 * A column a PIVOT produces: the marker call whose argument is the value expression pivoted. It
 * aggregates the rows of each group, so the binder treats it as an aggregate.
 */
public abstract class PivotColumnBase extends FunctionNode implements AggregateColumnRef {
    protected PivotColumnBase(SqlFormulaColumn column, FilterNode parent) {
        super(column, column.getColumnName(), parent);
    }

    @Override
    protected boolean isAggregateNode() {
        return true;
    }

    @Override
    public boolean isAggregation() {
        return true;
    }

    /**
     * The count marker accepts *, as COUNT does.
     */
    @Override
    public boolean isFlagged() {
        return getFunctionName() != null && getFunctionName().toUpperCase().startsWith("_@@@PIVOT_COUNT_AGGREGATION@@@_");
    }

    /**
     * The evaluation state of the column, over its first argument, the pivoted value.
     */
    public PivotColumnState createState(QueryContext context) throws Exception {
        return createPivotColumn(getChildren().get(0), context);
    }

    protected abstract PivotColumnState createPivotColumn(ExpressionNode expression, QueryContext context) throws Exception;
}
