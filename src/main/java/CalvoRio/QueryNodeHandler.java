package CalvoRio;

import java.util.List;

/**
 * Visits the nodes of a query plan under one context. A visit starts with visitObject on the
 * context, then hands each node to visitWith when it is an entry (a ContextVisitor) and to
 * visitNodeObject otherwise, and ends with getResult.
 */
public abstract class QueryNodeHandler {
    private final QueryContext context;

    protected QueryNodeHandler(QueryContext context) {
        this.context = context;
    }

    public QueryContext getContext() {
        return context;
    }

    /**
     * Visits the nodes in order and returns the handler's result.
     */
    public Object visit(List<? extends ResultVisitor<QueryContext>> nodes) throws Exception {
        visitObject(context);
        for (ResultVisitor<QueryContext> node : nodes) {
            if (node instanceof ContextVisitor) {
                visitWith((ContextVisitor) node, context);
            } else {
                visitNodeObject(node, context);
            }
        }
        return getResult();
    }

    protected abstract void visitObject(Object context);

    protected abstract Object visitWith(ContextVisitor pred, Object ctx) throws Exception;

    protected abstract Object visitNodeObject(ResultVisitor nc, Object ctx) throws Exception;

    public abstract Object getResult();
}
