package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;

/**
 * The helpers of the column rules: whether a column calls a function, and the call under a new
 * name that keeps the column's visible name.
 */
public abstract class BaseColumnRewriter {
    /**
     * True for a function call of the name, ignoring case.
     */
    protected boolean isFunction(String name, SqlColumn column) {
        return column instanceof SqlFormulaColumn && name.equalsIgnoreCase(column.getColumnName());
    }

    protected boolean isFunctionCall(String name, SqlColumn column) {
        return isFunction(name, column);
    }

    protected boolean isFunctionNamed(String name, SqlColumn column) {
        return isFunction(name, column);
    }

    /**
     * The call of another function on the parameters; the column keeps its alias, or without one
     * takes the old function's name as its alias.
     */
    protected SqlFormulaColumn renameFunction(String name, SqlCollection<SqlExpression> parameters, SqlFormulaColumn column) {
        return new SqlFormulaColumn(name, column.hasAlias() ? column.getAlias() : column.getColumnName(), parameters);
    }

    protected SqlFormulaColumn replaceFunction(String name, SqlCollection<SqlExpression> parameters, SqlFormulaColumn column) {
        return renameFunction(name, parameters, column);
    }

    protected SqlFormulaColumn buildFormula(String name, SqlCollection<SqlExpression> parameters, SqlFormulaColumn column) {
        return renameFunction(name, parameters, column);
    }
}
