package CalvoRio;

/**
 * ExpressionWalker under the name some rewriters call.
 */
public class RewriteUtils extends ExpressionWalker {
    protected RewriteUtils() {
    }
}
