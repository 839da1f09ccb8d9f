/*
 * Rewrites a CURDATE call with no arguments to CURRENT_DATE; calls that have arguments are left
 * unchanged.
 */
package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;

/**
 * Rewrite CURDATE() to CURRENT_DATE.
 *
 */
class CurDateRewriter extends ColumnRewriteBase implements ColumnRewriter {

    /**
     * Name of CURDATE function.
     */
    private static final String CURDATE_NAME = "CURDATE";

    @Override
    public SqlExpression rewrite(SqlColumn column) throws Exception {
        // This cast relies on matches having already accepted the column as a CURDATE function.
        SqlCollection parameters = ((SqlFormulaColumn) column).getParameters();
        if (parameters.size() == 0) {
            return replaceFunction("CURRENT_DATE", parameters, (SqlFormulaColumn) column);
        }
        return column;
    }

    @Override
    public boolean matches(SqlColumn column) {
        return isFunction(CURDATE_NAME, column);
    }
}
