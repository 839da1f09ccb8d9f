package CalvoRio;

import cdata.sql.SqlFormulaColumn;

/**
 * The tumbling-window function TumblingWindow(ts, size): windows of size rows that follow each
 * other without overlapping, a hopping window whose hop is its size. It takes no hop parameter, so
 * at most the column and the size.
 */
class TumblingWindow extends HoppingWindow {
    public TumblingWindow(SqlFormulaColumn sqlFormula, FilterNode filterNode) throws Exception {
        super(sqlFormula, filterNode, 2, WindowFunction.TUMBLING_WINDOW);
    }
}
