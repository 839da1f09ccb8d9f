package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;

/**
 * ExpressionWalker under the name some rewriters call (with the test for tables
 * local to the statement).
 */
public class ExpressionRewriter2 extends ExpressionWalker {
    protected ExpressionRewriter2() {
    }

    /**
     * The select-list formula a column names by alias, in place of the column. At the top of an
     * expression (no parent) the formula stands as a select column and takes the column's alias;
     * inside an expression it comes without one. A column that names no formula is kept.
     */
    public static SqlExpression replaceColumn(SqlGeneralColumn column, SqlExpression parent, TableContext context) {
        SqlColumn target = context.findColumn(column.getAlias());
        if (!(target instanceof SqlFormulaColumn)) {
            return column;
        }
        SqlFormulaColumn formula = (SqlFormulaColumn) target;
        return new SqlFormulaColumn(formula.getColumnName(), parent == null ? column.getAlias() : null,
                formula.getParameters(), parent == null, formula.getOverClause());
    }
}
