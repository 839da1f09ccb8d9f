package CalvoRio;

import cdata.sql.SqlExpression;

/**
 * A rule the expression walkers apply to the columns of an expression: appliesTo picks the
 * expressions it rewrites, apply gives the replacement. The second argument of both is the
 * expression that contains the first, null at the top.
 */
interface ColumnRewriteRule {
  boolean appliesTo(SqlExpression expression, SqlExpression parent) throws Exception;

  SqlExpression apply(SqlExpression expression, SqlExpression parent) throws Exception;
}
