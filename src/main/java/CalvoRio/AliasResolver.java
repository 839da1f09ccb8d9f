package CalvoRio;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Collects the column nodes a subquery's binder found, so the enclosing statement can ask which of
 * them refer to one of its tables (by alias). Added to a binder as a visitor, it receives that
 * binder's result once binding is done.
 */
public class AliasResolver implements ResultVisitor<QueryContext> {
    private final QueryContext context;
    private final List<ColumnRef> columns = new ArrayList<ColumnRef>();

    public AliasResolver(QueryContext context) {
        this.context = context;
    }

    /**
     * Forgets the columns collected so far.
     */
    public void init() {
        columns.clear();
    }

    @Override
    public <R> void accept(NodeVisitor<R, QueryContext> visitor) throws Exception {
        R result = visitor.visit(context);
        if (result instanceof BindResult) {
            TreeMap<String, ColumnOwnerNodes> groups = ((BindResult) result).getGroups();
            for (ColumnOwnerNodes nodes : groups.values()) {
                for (ColumnRef node : nodes.asList()) {
                    if (!columns.contains(node)) {
                        columns.add(node);
                    }
                }
            }
        }
    }

    @Override
    public ResultVisitor<QueryContext> copy() {
        AliasResolver copy = new AliasResolver(context);
        copy.columns.addAll(columns);
        return copy;
    }

    /**
     * The collected columns bound to a table of the given alias (compared without case), such as
     * t.a in a subquery of SELECT ... FROM t; an empty list when there are none.
     */
    public List<ColumnRef> resolve(String alias) {
        List<ColumnRef> result = new ArrayList<ColumnRef>();
        if (alias == null) {
            return result;
        }
        for (ColumnRef node : columns) {
            if (node.getTable() != null && !node.isDeferred() && StringUtil2.areEqual(alias, node.getTable().getAlias(), true)) {
                result.add(node);
            }
        }
        return result;
    }
}
