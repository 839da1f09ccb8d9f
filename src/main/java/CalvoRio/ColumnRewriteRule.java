package CalvoRio;

import cdata.sql.SqlExpression;

/**
 * ExpressionMatcher under the name some rewriters implement. appliesTo and apply are matches and
 * rewrite under the names other rules implement: a rule implements one pair, and the walkers
 * reach it through either.
 */
public interface ColumnRewriteRule extends ExpressionMatcher {
  default boolean appliesTo(SqlExpression expression, SqlExpression parent) {
    return matches(expression, parent);
  }

  default SqlExpression apply(SqlExpression expression, SqlExpression parent) {
    return rewrite(expression, parent);
  }

  default boolean matches(SqlExpression expression, SqlExpression parent) {
    return appliesTo(expression, parent);
  }

  default SqlExpression rewrite(SqlExpression expression, SqlExpression parent) {
    return apply(expression, parent);
  }
}
