package CalvoRio;

import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlTable;

/**
 * Expression matcher that moves column references from one table alias to another.
 */
class TableAliasRewriter implements ExpressionMatcher {

    SqlTable fromTable;
    SqlTable toTable;

    public TableAliasRewriter(SqlTable from, SqlTable to) {
        fromTable = from;
        toTable = to;
    }

    @Override
    public boolean matches(SqlExpression expr, SqlExpression sqlExpression) {
        // Check if this is a column and if the table matches the starting table
        // we are looking for.
        if (expr instanceof SqlGeneralColumn) {
            SqlGeneralColumn column = (SqlGeneralColumn) (expr);
            if (column.getTable() != null) {
                // Aliases are compared ignoring case; unqualified columns never match.
                if (StringUtil2.equalsIgnoreCase(column.getTable().getAlias(), fromTable.getAlias())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public SqlExpression rewrite(SqlExpression expr, SqlExpression sqlExpression) {
        // It matches, point the column at the target table.
        if (expr instanceof SqlGeneralColumn) {
            SqlGeneralColumn column = (SqlGeneralColumn) (expr);
            if (column.getTable() != null) {
                if (StringUtil2.equalsIgnoreCase(column.getTable().getAlias(), fromTable.getAlias())) {
                    return new SqlGeneralColumn(
                        toTable, 
                        column.getColumnName(),
                        column.getAlias(), 
                        column.getValueExpr(),
                        column.hasAlias(),
                        column.getCollation());
                }
            }
        }
        return expr;
    }

}
