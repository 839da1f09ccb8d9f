/*
 * Replaces a formula column named NOW, matched case-insensitively, with a CURRENT_TIMESTAMP
 * formula that keeps the original alias and parameters; any other column is returned unchanged.
 */
package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;

final class NowColumnRewriter
    implements ColumnRewriter
{
    private static final String NOW_FUNCTION = "NOW";

    @Override
    public SqlExpression rewrite(SqlColumn sqlColumn) throws Exception
    {
        if (!StringUtils.equalsIgnoreCase(NOW_FUNCTION, sqlColumn.getColumnName()))
        {
            return sqlColumn;
        }

        // Any column whose name matches is treated as a formula column from here on.
        SqlFormulaColumn formulaColumn = (SqlFormulaColumn) sqlColumn;

        if (sqlColumn.hasAlias())
        {
            return new SqlFormulaColumn("CURRENT_TIMESTAMP", formulaColumn.getAlias(), formulaColumn.getParameters());
        }

        return new SqlFormulaColumn("CURRENT_TIMESTAMP", formulaColumn.getParameters());
    }

    @Override
    public boolean isNowColumn(SqlColumn sqlColumn)
    {
        if (!(sqlColumn instanceof SqlFormulaColumn))
        {
            return false;
        }

        SqlFormulaColumn sqlFormulaColumn = (SqlFormulaColumn) sqlColumn;

        // Unlike rewrite, detection also requires an empty parameter list.
        return StringUtils.equalsIgnoreCase(NOW_FUNCTION, sqlFormulaColumn.getColumnName())
                && 0 == sqlFormulaColumn.getParameters().size();
    }
}
