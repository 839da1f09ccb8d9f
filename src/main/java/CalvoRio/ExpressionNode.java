package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorRecord;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlExpression;
import cdata.sql.SqlJoin;
import cdata.sql.SqlValue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of the bound expression nodes. A leaf has no child list; a composite node (a function,
 * a condition, a clause) has one, possibly empty. The clause a node belongs to is decided by the
 * root of its tree, so most clause tests ask the parent.
 */
public abstract class ExpressionNode implements FilterNode, Cloneable {
    private FilterNode parent;
    private List<ExpressionNode> children;

    /**
     * @param parent the node this one hangs under, or null for the root of a clause
     * @param composite true for a node with children
     */
    protected ExpressionNode(FilterNode parent, boolean composite) {
        this.parent = parent;
        this.children = composite ? new ArrayList<ExpressionNode>() : null;
    }

    @Override
    public FilterNode getParent() {
        return parent;
    }

    public void setParent(FilterNode parent) {
        this.parent = parent;
    }

    @Override
    public List<ExpressionNode> getChildren() {
        return children;
    }

    /**
     * Adds the child before the given one, or last when before is null or not a child, and makes
     * this node its parent.
     */
    public void attach(ExpressionNode before, ExpressionNode child) {
        if (child == null) {
            return;
        }
        if (children == null) {
            children = new ArrayList<ExpressionNode>();
        }
        int pos = before == null ? -1 : children.indexOf(before);
        if (pos < 0) {
            children.add(child);
        } else {
            children.add(pos, child);
        }
        child.setParent(this);
    }

    @Override
    public void addChild(ExpressionNode before, ExpressionNode child) {
        attach(before, child);
    }

    public void detach(ExpressionNode child) {
        if (children != null && children.remove(child) && child.getParent() == this) {
            child.setParent(null);
        }
    }

    @Override
    public void replaceChild(ExpressionNode child, ExpressionNode replacement) {
        int pos = children == null ? -1 : children.indexOf(child);
        if (pos < 0) {
            return;
        }
        children.set(pos, replacement);
        replacement.setParent(this);
        if (child.getParent() == this) {
            child.setParent(null);
        }
    }

    /**
     * A copy of the node and of its children, with no parent.
     */
    protected ExpressionNode cloneNode() throws Exception {
        ExpressionNode copy = (ExpressionNode) super.clone();
        copy.parent = null;
        if (children != null) {
            copy.children = new ArrayList<ExpressionNode>();
            for (ExpressionNode child : children) {
                ExpressionNode childCopy = child.cloneNode();
                copy.children.add(childCopy);
                childCopy.parent = copy;
            }
        }
        return copy;
    }

    /**
     * The SQL expression the node was bound from, or null.
     */
    public SqlExpression getExpression() {
        return null;
    }

    /**
     * The name of the node: a column name, a function name or an operator.
     */
    public String getName() {
        return null;
    }

    /**
     * The join whose ON condition holds the node, or null.
     */
    public SqlJoin getJoin() {
        return parent instanceof ExpressionNode ? ((ExpressionNode) parent).getJoin() : null;
    }

    /**
     * The SQL text of the node's expression, or its name when it has no expression.
     */
    @Override
    public String describeClause() {
        SqlExpression expr = getExpression();
        if (expr != null) {
            try {
                return SqlBuilder.createBuilder().buildExpr(expr);
            } catch (Exception ex) {
                // Falls back to the name
            }
        }
        return getName() == null ? "" : getName();
    }

    /**
     * A composite node is constant when all its children are; a leaf is not, unless it says so.
     */
    @Override
    public boolean isConstant() {
        if (children == null || children.size() == 0) {
            return false;
        }
        for (ExpressionNode child : children) {
            if (!child.isConstant()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the list holds this node or one of its ancestors (compared by identity).
     */
    @Override
    public boolean isContainedIn(List<Object> nodes) {
        if (nodes == null) {
            return false;
        }
        for (FilterNode node = this; node != null; node = node.getParent()) {
            for (Object item : nodes) {
                if (item == node) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isJoinCondition() {
        return parent != null && parent.isJoinCondition();
    }

    @Override
    public boolean isWhereFilter() {
        return parent != null && parent.isWhereFilter();
    }

    @Override
    public boolean isHavingClause() {
        return parent != null && parent.isHavingClause();
    }

    @Override
    public boolean isInFilter() {
        return parent != null && parent.isInFilter();
    }

    /**
     * A root that is not a condition or a clause node is a select-list item.
     */
    @Override
    public boolean isSelectClause() {
        return parent == null ? true : parent.isSelectClause();
    }

    @Override
    public boolean isOrderBy() {
        return parent != null && parent.isOrderBy();
    }

    @Override
    public boolean isGroupBy() {
        return parent != null && parent.isGroupBy();
    }

    @Override
    public boolean isGrouping() {
        return false;
    }

    @Override
    public boolean isAggregation() {
        return false;
    }

    @Override
    public boolean isDistinct() {
        return false;
    }

    @Override
    public boolean isWindowed() {
        return parent != null && parent.isWindowed();
    }

    /**
     * True for a node that is itself an aggregate function.
     */
    protected boolean isAggregateNode() {
        return false;
    }

    @Override
    public boolean hasAggregate() {
        return isAggregateNode() || parent != null && parent.hasAggregate();
    }

    /**
     * True for a node whose value is only known after the rows are read and grouped, such as a
     * window function, and for the nodes inside it.
     */
    public boolean isLateBound() {
        return parent instanceof ExpressionNode && ((ExpressionNode) parent).isLateBound();
    }

    @Override
    public boolean isDeferred() {
        return false;
    }

    /**
     * True for a node derived from other select items rather than read from a source.
     */
    public boolean isDerived() {
        return false;
    }

    /**
     * True for a column reference that the statement binding it cannot resolve, such as an outer
     * column used in a subquery.
     */
    public boolean isUnresolved() {
        return false;
    }

    @Override
    public boolean hasOuterReference() {
        if (isUnresolved()) {
            return true;
        }
        if (children != null) {
            for (ExpressionNode child : children) {
                if (child.hasOuterReference()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Binds the node and its children to the context of the execution.
     */
    public void bind(QueryContext ctx) throws Exception {
        if (children != null) {
            for (ExpressionNode child : children) {
                child.bind(ctx);
            }
        }
    }

    /**
     * Readies the node for a new evaluation. A node keeps no state between evaluations unless it
     * says so.
     */
    public void initialize() throws Exception {
    }

    /**
     * True for a node that yields TRUE, FALSE or UNKNOWN.
     */
    public boolean isConditional() {
        return false;
    }

    /**
     * True when the node's value may change from one evaluation to the next for the same row,
     * which is so when one of its children's may.
     */
    public boolean isVolatile() {
        if (children != null) {
            for (ExpressionNode child : children) {
                if (child.isVolatile()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The node's value for the row. By default the node's expression is evaluated, which works for
     * an expression of constants; a node that reads the row or calls a function gives its own.
     */
    public Value evaluate(RowBuffer row) throws Exception {
        SqlExpression expr = getExpression();
        if (expr != null && expr.isEvaluatable()) {
            SqlValue value = expr.evaluate();
            return value == null || value.isNull() ? new Value(null, Types.NULL) : new Value(value.getOriginalValue(), value.getDataType());
        }
        throw ErrorClassifier.create(new ErrorRecord(393220, "Expression cannot be evaluated by the engine: " + describeClause()));
    }

    /**
     * Every value the node gives for the row; a single value unless the node says otherwise.
     */
    public NodeValue getAllValues(RowBuffer row) throws Exception {
        return evaluate(row);
    }

    /**
     * True when the node's value is known without a row, as for a constant.
     */
    public boolean hasValue() {
        return isConstant();
    }

    /**
     * The value of a node that has one (see hasValue), or null.
     */
    public Object getValue() {
        if (!hasValue()) {
            return null;
        }
        try {
            Value value = evaluate(null);
            return value == null ? null : value.getValue();
        } catch (Exception ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * True when the node has a value and it is NULL.
     */
    public boolean isNull() {
        return hasValue() && getValue() == null;
    }

    /**
     * The node's column as metadata: its name and, for a column node, its type; size is the column
     * size reported.
     */
    public ColumnInfo toColumnInfo(int ordinal, int size) {
        int type = this instanceof ColumnRef ? ((ColumnRef) this).getDataType() : java.sql.Types.OTHER;
        return new ColumnInfo(ordinal, null, null, null, getName(), type, size, 0, 0, false, false, false, true, true, false, false, null, null, null);
    }

    /**
     * The text that tells two nodes of the same class apart, compared without case. By default the
     * name.
     */
    protected String getEquivalenceKey() {
        return getName();
    }

    /**
     * Two nodes are equivalent when they are of the same class, have equal keys and equivalent
     * children in the same order.
     */
    @Override
    public boolean isEquivalentTo(FilterNode other, QueryContext ctx) throws Exception {
        if (other == this) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        ExpressionNode node = (ExpressionNode) other;
        if (!StringUtil2.areEqual(getEquivalenceKey(), node.getEquivalenceKey(), true)) {
            return false;
        }
        List<ExpressionNode> mine = getChildren();
        List<ExpressionNode> theirs = node.getChildren();
        if (mine == null || theirs == null) {
            return mine == theirs;
        }
        if (mine.size() != theirs.size()) {
            return false;
        }
        for (int i = 0; i < mine.size(); i++) {
            if (!mine.get(i).isEquivalentTo(theirs.get(i), ctx)) {
                return false;
            }
        }
        return true;
    }
}
