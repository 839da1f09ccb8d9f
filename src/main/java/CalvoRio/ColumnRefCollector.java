package CalvoRio;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the column references of a bound expression tree: the node itself when it is one, and
 * every one below it, in tree order.
 */
public final class ColumnRefCollector {
    private ColumnRefCollector() {
    }

    public static List<ColumnRef> collect(FilterNode node) {
        List<ColumnRef> refs = new ArrayList<ColumnRef>();
        collect(node, refs);
        return refs;
    }

    private static void collect(FilterNode node, List<ColumnRef> refs) {
        if (node == null) {
            return;
        }
        if (node instanceof ColumnRef) {
            refs.add((ColumnRef) node);
        }
        List<ExpressionNode> children = node.getChildren();
        if (children != null) {
            for (ExpressionNode child : children) {
                collect(child, refs);
            }
        }
    }
}
