package CalvoRio;

import cdata.sql.SqlFormulaColumn;

/**
 * The column list of a PIVOT clause (the "_@@@PIVOT@@@_" marker call): the columns the pivot
 * turns from rows into columns.
 */
public class PivotNode extends FunctionNode {
    public PivotNode(SqlFormulaColumn column, FilterNode parent) {
        super(column, column.getColumnName(), parent);
    }

    @Override
    public boolean isDerived() {
        return true;
    }
}
