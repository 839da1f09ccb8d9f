package CalvoRio;

/**
 * SYSTEM_VARIABLE(name): a property of the query's context, named by the argument.
 */
public class AltFunctionNode extends FunctionNode {
    public static final String NAME = "SYSTEM_VARIABLE";
    private final QueryContext context;

    public AltFunctionNode(String name, FilterNode parent, QueryContext context) {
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
