/*
 * Holds the QueryContext a plan walk runs under, fixed at construction, and a boolean flag that
 * QueryWalker callers set and read.
 */
package CalvoRio;

/**
 * The walker of one query plan under its context.
 */
public class PlanWalker implements QueryWalker {
    private final QueryContext context;
    /**
     * Starts false and changes only through setFlag.
     */
    private boolean flag;

    public PlanWalker(QueryContext context) {
        this.context = context;
    }

    @Override
    public QueryContext getContext() {
        return context;
    }

    @Override
    public boolean getFlag() {
        return flag;
    }

    @Override
    public void setFlag(boolean value) {
        flag = value;
    }
}
