package CalvoRio;

import cdata.sql.SqlExpression;
import cdata.sql.SqlModifier;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

/**
 * Folds constants: each expression (or condition) that holds no column, parameter or query is
 * replaced by its value, inner parts first, so 1+2 becomes 3 and NULL = 1 becomes NULL. When
 * lenient, a value that cannot be computed is folded as SqlExpression.evaluate(true) gives it.
 */
public class ExpressionRewriter extends SqlModifier {
    private final boolean lenient;

    public ExpressionRewriter(boolean lenient) {
        this.lenient = lenient;
    }

    @Override
    protected SqlExpression a(SqlExpression expression) throws Exception {
        SqlExpression result = super.a(expression);
        if (result == null || result instanceof SqlValueExpression || !result.isEvaluatable()) {
            return result;
        }
        SqlValue value = result.evaluate(lenient);
        return value == null ? result : new SqlValueExpression(value);
    }
}
