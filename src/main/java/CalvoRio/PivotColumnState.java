package CalvoRio;

import cdata.sql.ColumnInfo;

/**
 * The evaluation state of a pivot column: it turns the values of a group's source rows into the
 * pivot row kept at the column's index of the output row.
 */
public abstract class PivotColumnState {
    private final PivotColumnBase owner;
    private final ColumnInfo definition;
    private final QueryContext context;

    protected PivotColumnState(PivotColumnBase owner, ColumnInfo definition, QueryContext context) {
        this.owner = owner;
        this.definition = definition;
        this.context = context;
    }

    public PivotColumnBase getOwner() {
        return owner;
    }

    /**
     * The column the pivot's values are read from.
     */
    public ColumnInfo getDefinition() {
        return definition;
    }

    public QueryContext getContext() {
        return context;
    }

    /**
     * The pivot row at the index of the output row: the one already there, or a new one when the
     * row has no value at the index yet.
     */
    protected PivotRow initRow(RowBuffer buffer, int bufferIndex, boolean accumulating) {
        if (accumulating && buffer.size() > bufferIndex && buffer.getValue(bufferIndex) instanceof PivotRow) {
            return (PivotRow) buffer.getValue(bufferIndex);
        }
        return new PivotRow();
    }

    protected abstract ValueNode accumulate(PivotRow pivotRow, ValueNode currentValue) throws Exception;

    /**
     * Adds one source value to the output row's pivot row and stores the result at the index.
     */
    public ValueNode add(RowBuffer buffer, int bufferIndex, ValueNode value) throws Exception {
        PivotRow row = initRow(buffer, bufferIndex, true);
        ValueNode result = accumulate(row, value);
        buffer.setValue(bufferIndex, result);
        return result;
    }
}
