package CalvoRio;

/**
 * Walks the plan of a query for the nodes it is handed to, under one context. Its flag tells the
 * nodes whether the walk has started evaluating.
 */
public interface QueryWalker {
    QueryContext getContext();

    boolean getFlag();

    void setFlag(boolean value);
}
