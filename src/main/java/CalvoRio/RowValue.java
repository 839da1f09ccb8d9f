package CalvoRio;

import java.util.List;

/**
 * A row of values, such as (a, b) or the value list of IN (1, 2), under the name PredicateNode
 * gives it; ExpressionListNode is the node.
 */
public interface RowValue extends FilterNode {
    /**
     * The items of the row, in order.
     */
    List<ExpressionNode> getChildren();
}
