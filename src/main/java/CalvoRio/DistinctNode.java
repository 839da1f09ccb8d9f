package CalvoRio;

import cdata.sql.SqlFormulaColumn;

/**
 * DISTINCT applied to its argument, as in COUNT(DISTINCT a).
 */
public class DistinctNode extends FunctionNode {
    public DistinctNode(SqlFormulaColumn column, FilterNode parent) {
        super(column, "DISTINCT", parent);
    }

    @Override
    public boolean isDistinct() {
        return true;
    }
}
