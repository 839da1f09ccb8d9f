/*
 * Rewrites a four-argument INSERT formula column into a CONCAT of two SUBSTRING calls around the
 * replacement text. isInsert recognises the function by name, and rewriteColumn builds the new
 * expression tree.
 */
package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlOperationExpression;
import cdata.sql.SqlOperationType;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

class InsertFormulaRewriter extends BaseColumnRewriter implements ColumnRewriter {
    private static final String INSERT_FUNCTION = "INSERT";

    // INSERT(str, pos, len, new) becomes CONCAT(SUBSTRING(str, 1, pos - 1), new, SUBSTRING(str, pos + len))
    @Override
    public SqlExpression rewriteColumn(SqlColumn column) throws Exception {
        // The column must be a formula column or the cast fails, and a call with any other
        // argument count is returned unchanged.
        SqlFormulaColumn formula = (SqlFormulaColumn)column;
        SqlCollection parameters = formula.getParameters();
        if (parameters.size() != 4) {
            return column;
        } else {
            // Worked case: INSERT('abcdef', 3, 2, 'XY') yields CONCAT(SUBSTRING('abcdef', 1, 2),
            // 'XY', SUBSTRING('abcdef', 5)), that is 'ab' + 'XY' + 'ef' = 'abXYef'.
            SqlExpression source = (SqlExpression)parameters.get(0);
            SqlExpression start = (SqlExpression)parameters.get(1);
            SqlExpression length = (SqlExpression)parameters.get(2);
            SqlExpression replacement = (SqlExpression)parameters.get(3);
            SqlCollection prefixArgs = new SqlCollection(3);
            // The same source and start expression objects are added to both SUBSTRING argument
            // lists, so the new tree shares them.
            prefixArgs.add(source);
            prefixArgs.add(new SqlValueExpression(SqlValueType.NUMBER, "1"));
            prefixArgs.add(new SqlOperationExpression(SqlOperationType.MINUS, start, new SqlValueExpression(SqlValueType.NUMBER, "1")));
            SqlFormulaColumn prefix = new SqlFormulaColumn("SUBSTRING", prefixArgs);
            SqlCollection suffixArgs = new SqlCollection(2);
            suffixArgs.add(source);
            // The suffix gets no length argument, so it runs from just past the replaced span to
            // the end of the source.
            suffixArgs.add(new SqlOperationExpression(SqlOperationType.PLUS, start, length));
            SqlFormulaColumn suffix = new SqlFormulaColumn("SUBSTRING", suffixArgs);
            SqlCollection concatArgs = new SqlCollection(3);
            concatArgs.add(prefix);
            concatArgs.add(replacement);
            concatArgs.add(suffix);
            return this.buildFormula("CONCAT", concatArgs, formula);
        }
    }

    @Override
    public boolean isInsert(SqlColumn column) {
        return this.isFunctionNamed("INSERT", column);
    }
}
