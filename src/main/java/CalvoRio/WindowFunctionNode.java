package CalvoRio;

import cdata.sql.SqlFormulaColumn;

/**
 * A function with an OVER clause, such as ROW_NUMBER() OVER (PARTITION BY a ORDER BY b).
 */
public class WindowFunctionNode extends WindowNode {
    private final String frameClause;

    /**
     * @param frameClause the ROWS or RANGE frame of the OVER clause, or null
     */
    public WindowFunctionNode(SqlFormulaColumn column, String frameClause, FilterNode parent) {
        super(column, column.getColumnName() == null ? null : column.getColumnName().toUpperCase(), parent);
        this.frameClause = frameClause;
    }

    public String getFrameClause() {
        return frameClause;
    }
}
