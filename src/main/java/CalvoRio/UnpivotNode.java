package CalvoRio;

import cdata.sql.SqlFormulaColumn;

/**
 * The UNPIVOT clause (the "_@@@UNPIVOT@@@_" marker call): its arguments name the value column,
 * the name column and the columns turned into rows.
 */
public class UnpivotNode extends FunctionNode {
    public UnpivotNode(SqlFormulaColumn column, FilterNode parent) {
        super(column, column.getColumnName(), parent);
    }

    @Override
    public boolean isDerived() {
        return true;
    }
}
