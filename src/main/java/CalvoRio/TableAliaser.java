package CalvoRio;

import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlTable;

import java.util.HashSet;
import java.util.Set;

/**
 * Re-qualifies the columns of an expression to a table reference, when a rewrite gives a table a
 * new alias (t becoming t1 and t2 when both sides of a sub-query use t). The names it has handed
 * out are kept between calls, so a column already moved to another reference stays there.
 */
class TableAliaser {
    private final Set<String> given = new HashSet<String>();

    /**
     * The rule that points at ref the unqualified columns, those qualified with ref's name and
     * those whose qualifier ref's name was made from (t for t1), unless it was handed out itself.
     */
    ExpressionMatcher alias(SqlTable ref) {
        final String name = ref.getName();
        given.add(name.toUpperCase());
        return new ExpressionMatcher() {
            @Override
            public boolean matches(SqlExpression expression, SqlExpression parent) {
                if (!(expression instanceof SqlGeneralColumn)) {
                    return false;
                }
                SqlTable table = ((SqlGeneralColumn) expression).getTable();
                if (table == null) {
                    return true;
                }
                String qualifier = table.getAlias() == null ? table.getName() : table.getAlias();
                if (qualifier == null || qualifier.equals(name)) {
                    return false;
                }
                return !given.contains(qualifier.toUpperCase()) && name.toUpperCase().startsWith(qualifier.toUpperCase());
            }

            @Override
            public SqlExpression rewrite(SqlExpression expression, SqlExpression parent) {
                SqlGeneralColumn column = (SqlGeneralColumn) expression;
                return new SqlGeneralColumn(ref, column.getColumnName(), column.getAlias(), column.getValueExpr(), column.hasAlias(), column.getCollation());
            }
        };
    }
}
