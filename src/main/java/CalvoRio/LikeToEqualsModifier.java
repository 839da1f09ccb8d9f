/*
 * Rewrites condition nodes through SqlModifier's hook a: a criteria that passes the LIKE,
 * no-ESCAPE and plain-literal checks is replaced by a new EQUAL criteria with the same two sides,
 * and every other node goes to the base handling.
 */
package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlModifier;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

/**
 * Turns a LIKE whose pattern is a string literal without wildcards (% or _) and without ESCAPE
 * into an equality: name LIKE 'abc' becomes name = 'abc'. Parameters and other patterns stay.
 */
public class LikeToEqualsModifier extends SqlModifier {
    @Override
    protected SqlConditionNode a(SqlConditionNode condition) throws Exception {
        if (condition instanceof SqlCriteria) {
            SqlCriteria criteria = (SqlCriteria) condition;
            if (criteria.getOperator() == ComparisonType.LIKE && criteria.getEscape() == null
                    && isPlainText(criteria)) {
                return new SqlCriteria(criteria.getLeft(), ComparisonType.EQUAL, criteria.getRight());
            }
        }
        return super.a(condition);
    }

    private static boolean isPlainText(SqlCriteria criteria) {
        if (!(criteria.getRight() instanceof SqlValueExpression)) {
            return false;
        }
        SqlValueExpression pattern = (SqlValueExpression) criteria.getRight();
        if (pattern.isParameter() || pattern.isAnonymousParameter()) {
            return false;
        }
        SqlValue value = pattern.evaluate();
        // Only a non-null string literal qualifies, so a NULL pattern or a number stays a LIKE.
        if (value == null || value.isNull() || value.getValueType() != SqlValueType.STRING) {
            return false;
        }
        String text = value.getValueAsString("");
        // 'ab%' and 'a_c' keep their LIKE, while 'abc' has neither wildcard and becomes an
        // equality.
        return text.indexOf('%') < 0 && text.indexOf('_') < 0;
    }
}
