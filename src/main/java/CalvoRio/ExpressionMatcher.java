package CalvoRio;

import cdata.sql.SqlExpression;

/**
 * A rule of an expression walk: where it matches a node (seen with its parent node), the walk
 * puts what rewrite returns in the node's place.
 */
public interface ExpressionMatcher {
    boolean matches(SqlExpression expression, SqlExpression parent);

    SqlExpression rewrite(SqlExpression expression, SqlExpression parent);
}
