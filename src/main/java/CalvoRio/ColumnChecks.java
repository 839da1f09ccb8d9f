package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlGeneralColumn;

/**
 * Checks on a select list.
 */
final class ColumnChecks {
    private ColumnChecks() {
    }

    /**
     * True when a column is more than a named column reference (a wildcard, a formula, a value):
     * the sub-query normalizer works only on named columns.
     */
    static boolean hasSimpleColumns(SqlCollection<SqlColumn> columns) {
        for (SqlColumn column : columns) {
            if (!(column instanceof SqlGeneralColumn) || column.getExpr() != null) {
                return true;
            }
        }
        return false;
    }
}
