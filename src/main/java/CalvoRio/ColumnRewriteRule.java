package CalvoRio;

/**
 * ExpressionMatcher under the name some rewriters implement.
 */
public interface ColumnRewriteRule extends ExpressionMatcher {
}
