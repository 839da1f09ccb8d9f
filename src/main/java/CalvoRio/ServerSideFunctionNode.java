package CalvoRio;

import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlTable;

/**
 * A function the source evaluates: all its arguments come from one table, so the call is sent
 * with that table's query and read back as one of its columns. The binder registers it as a column
 * of that table.
 */
public class ServerSideFunctionNode extends FunctionNode implements AggregateColumnRef {
    private final boolean sliced;

    /**
     * @param sliced true for an aggregate computed by the source for each time slice of the
     *               table, false for a scalar function of the source
     */
    public ServerSideFunctionNode(boolean sliced, SqlFormulaColumn column, FilterNode parent, SqlTable table) {
        super(column, column.getColumnName(), parent);
        this.sliced = sliced;
        setTable(table);
    }

    /**
     * True for a sliced aggregate: its value belongs to the slice of the row it is read with, so it
     * needs no GROUP BY of its own.
     */
    public boolean isCorrelated() {
        return sliced;
    }

    @Override
    public boolean isFlagged() {
        return sliced;
    }
}
