package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlExpression;
import cdata.sql.SqlOrderSpec;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The root of a GROUP BY or ORDER BY clause, of the statement or of a window's PARTITION BY and
 * ORDER BY. Its children are the clause's items. A GROUP BY node may also take over the sorting of
 * an ORDER BY whose items all match GROUP BY items; those items are its sort nodes.
 */
public class OrderByNode extends ExpressionNode {
    private final SqlCollection<SqlExpression> groupBy;
    private final SqlCollection<SqlOrderSpec> orderBy;
    private final WindowNode window;
    private Hashtable<ExpressionNode, SqlOrderSpec> specs;
    private final List<ExpressionNode> sortNodes = new ArrayList<ExpressionNode>();

    /**
     * @param groupBy the GROUP BY (or PARTITION BY) items, or null for an ORDER BY node
     * @param orderBy the ORDER BY items, or null
     * @param window the window function the clause belongs to, or null for the statement's
     */
    public OrderByNode(SqlCollection<SqlExpression> groupBy, SqlCollection<SqlOrderSpec> orderBy, WindowNode window) {
        super(null, true);
        this.groupBy = groupBy;
        this.orderBy = orderBy;
        this.window = window;
    }

    public SqlCollection<SqlExpression> getGroupByItems() {
        return groupBy;
    }

    public SqlCollection<SqlOrderSpec> getOrderByItems() {
        return orderBy;
    }

    public WindowNode getWindow() {
        return window;
    }

    /**
     * The sort order of each ORDER BY item node.
     */
    public void setSpecs(Hashtable<ExpressionNode, SqlOrderSpec> specs) {
        this.specs = specs;
    }

    public Hashtable<ExpressionNode, SqlOrderSpec> getSpecs() {
        return specs;
    }

    /**
     * Marks a GROUP BY item as also sorting the result.
     */
    public void addSortNode(ExpressionNode node) {
        if (!sortNodes.contains(node)) {
            sortNodes.add(node);
        }
    }

    public List<ExpressionNode> getSortNodes() {
        return sortNodes;
    }

    @Override
    public boolean isGroupBy() {
        return groupBy != null;
    }

    @Override
    public boolean isOrderBy() {
        return groupBy == null && orderBy != null;
    }

    @Override
    public boolean isGrouping() {
        return groupBy != null;
    }

    @Override
    public boolean isWindowed() {
        return window != null || super.isWindowed();
    }

    @Override
    public boolean isSelectClause() {
        return false;
    }

    @Override
    public String getName() {
        return groupBy != null ? (window != null ? "PARTITION BY" : "GROUP BY") : "ORDER BY";
    }

    /**
     * The clause name and its items, such as ORDER BY a, COUNT(*).
     */
    @Override
    public String describeClause() {
        StringBuilder text = new StringBuilder(getName());
        for (int i = 0; i < getChildren().size(); i++) {
            text.append(i == 0 ? " " : ", ").append(getChildren().get(i).describeClause());
        }
        return text.toString();
    }

    /**
     * The clause's item nodes, in clause order.
     */
    public List<ExpressionNode> getItems() {
        return getChildren();
    }

    /**
     * The sort order of an ORDER BY item node: the one recorded for it, otherwise the ORDER BY
     * item at the node's position. Null when the node is not an item or there is none there.
     */
    public SqlOrderSpec getOrderSpec(ExpressionNode node) {
        if (specs != null && specs.containsKey(node)) {
            return specs.get(node);
        }
        int position = getChildren() == null ? -1 : getChildren().indexOf(node);
        return orderBy == null || position < 0 || position >= orderBy.size() ? null : orderBy.get(position);
    }
}
