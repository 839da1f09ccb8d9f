package CalvoRio;

/**
 * SCOPE_IDENTITY(): the last identity value the connection inserted, taken from the query's
 * context rather than from a row.
 */
public class SpecialFunctionNode extends FunctionNode {
    public static final String NAME = "SCOPE_IDENTITY";
    private final QueryContext context;

    public SpecialFunctionNode(String name, FilterNode parent, QueryContext context) {
        super(null, name, parent);
        this.context = context;
    }

    public QueryContext getContext() {
        return context;
    }

    /**
     * The value does not depend on the rows, so it needs no grouping.
     */
    @Override
    public boolean isDeferred() {
        return true;
    }
}
