package CalvoRio;

/**
 * ExpressionWalker under the name some rewriters call (with the test for tables
 * local to the statement).
 */
public class ExpressionRewriter2 extends ExpressionWalker {
    protected ExpressionRewriter2() {
    }
}
