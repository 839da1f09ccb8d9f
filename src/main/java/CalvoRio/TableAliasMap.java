package CalvoRio;

import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlTable;

import java.util.HashMap;
import java.util.Map;

/**
 * Tables registered by alias; as a walk's rule it points each column whose qualifier names a
 * registered alias at that table, so rebuilt tables and the columns naming them agree.
 */
class TableAliasMap implements ExpressionMatcher {
    private final Map<String, SqlTable> tables = new HashMap<String, SqlTable>();

    void add(SqlTable table) {
        if (table.getAlias() != null) {
            tables.put(table.getAlias().toUpperCase(), table);
        }
    }

    private SqlTable find(SqlExpression expression) {
        if (!(expression instanceof SqlGeneralColumn) || ((SqlGeneralColumn) expression).getTable() == null) {
            return null;
        }
        String alias = ((SqlGeneralColumn) expression).getTable().getAlias();
        return alias == null ? null : tables.get(alias.toUpperCase());
    }

    @Override
    public boolean matches(SqlExpression expression, SqlExpression parent) {
        SqlTable table = find(expression);
        return table != null && table != ((SqlGeneralColumn) expression).getTable();
    }

    @Override
    public SqlExpression rewrite(SqlExpression expression, SqlExpression parent) {
        SqlGeneralColumn column = (SqlGeneralColumn) expression;
        return new SqlGeneralColumn(find(expression), column.getColumnName(), column.getAlias(), column.getValueExpr(), column.hasAlias(), column.getCollation());
    }
}
