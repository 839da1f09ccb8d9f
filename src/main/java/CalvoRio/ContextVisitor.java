package CalvoRio;

/**
 * A plan node that works with the walker of the plan it belongs to: a handler binds the walker to
 * it (bindWalker) or sets it as the node's entry point (setWalker).
 */
public interface ContextVisitor<P> extends ResultVisitor<P> {
    void bindWalker(QueryWalker walker);

    void setWalker(QueryWalker walker);
}
