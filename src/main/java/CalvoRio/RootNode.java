package CalvoRio;

/**
 * The root of the outer references of a correlated subquery: its children are columns of the
 * enclosing statement, which the subquery takes as given values, so they need no grouping inside
 * it.
 */
public class RootNode extends ExpressionNode {
    public RootNode() {
        super(null, true);
    }

    @Override
    public boolean isDeferred() {
        return true;
    }
}
