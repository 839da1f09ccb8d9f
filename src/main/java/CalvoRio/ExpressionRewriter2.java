package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;

/**
 * Static helpers the rewriters share about the tables a statement names.
 */
public class ExpressionRewriter2 {
    /**
     * A table that exists only while the statement runs: a common table expression of the
     * statement or one around it, or a temporary (#) table, such as the #dummy placeholder. Such
     * tables have no source metadata.
     */
    public static boolean isLocalTable(String name, RewriteContext context) {
        if (name == null) {
            return false;
        }
        return name.startsWith("#") || (context != null && context.definesTable(name));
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
