package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlModifier;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

/**
 * Reads a string literal in ORDER BY as the name of a select-list column: ORDER BY 'total' sorts
 * by the column named or aliased total. A string literal that names no column only sorts by a
 * constant, so it is dropped. Parameters and other expressions stay.
 */
public class StrExprOrderByModifier extends SqlModifier {
    @Override
    public SqlOrderSpec modifyOrderSpec(SqlOrderSpec orderSpec) throws Exception {
        if (orderSpec == null || !(orderSpec.getExpr() instanceof SqlValueExpression)) {
            return super.modifyOrderSpec(orderSpec);
        }
        SqlValueExpression literal = (SqlValueExpression) orderSpec.getExpr();
        SqlValue value = literal.isParameter() || literal.isAnonymousParameter() ? null : literal.evaluate();
        if (value == null || value.getValueType() != SqlValueType.STRING) {
            return super.modifyOrderSpec(orderSpec);
        }
        String name = value.getValueAsString("");
        if (currentStatement.getColumns() != null) {
            for (SqlColumn column : currentStatement.getColumns()) {
                String columnName = column.hasAlias() ? column.getAlias() : column.getColumnName();
                if (name.equalsIgnoreCase(columnName)) {
                    return new SqlOrderSpec(new SqlGeneralColumn(columnName), orderSpec.getOrder(),
                            orderSpec.isNullsFirst(), orderSpec.hasNulls());
                }
            }
        }
        return null;
    }
}
