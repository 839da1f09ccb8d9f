package CalvoRio;

import cdata.sql.SqlExpression;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A bound reference to a column of a table: a source column, a value, or a node that stands for a
 * column of its own (a function result, a subquery). It keeps the table it is bound to, its place
 * in the select list, the statement level that bound it and the group of nodes of the same name.
 */
public abstract class ColumnRef extends ExpressionNode {
    private SqlTable table;
    private String name;
    private int position = -1;
    private int bindLevel = 0;
    private int depth = 0;
    private ColumnGroup group;
    private List<ColumnRef> links = new ArrayList<ColumnRef>();
    private boolean clientSide = false;
    private int index = -1;
    private int dataType = java.sql.Types.OTHER;

    protected ColumnRef(String name, SqlTable table, FilterNode parent, boolean composite) {
        super(parent, composite);
        this.name = name;
        this.table = table;
    }

    /**
     * Copies the name, table, position, level, depth, row index and type of the given node; the
     * copy has no parent, group or links.
     */
    protected ColumnRef(ColumnRef source, boolean composite) {
        super(null, composite);
        this.name = source.name;
        this.table = source.table;
        this.position = source.position;
        this.bindLevel = source.bindLevel;
        this.depth = source.depth;
        this.clientSide = source.clientSide;
        this.index = source.index;
        this.dataType = source.dataType;
    }

    @Override
    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    /**
     * The column name without any qualifier, for t.a the name a.
     */
    public String getBaseName() {
        String n = getName();
        if (n == null) {
            return null;
        }
        int dot = n.lastIndexOf('.');
        return dot < 0 || dot == n.length() - 1 ? n : n.substring(dot + 1);
    }

    public String getColumnName() {
        return getBaseName();
    }

    /**
     * The alias (or name) of the bound table, or the empty string when the column has no table.
     */
    public String getQualifier() {
        return table == null || table.getAlias() == null ? "" : table.getAlias();
    }

    public SqlTable getTable() {
        return table;
    }

    public void setTable(SqlTable table) {
        this.table = table;
    }

    public String getTableName() {
        return table == null ? null : table.getName();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The nesting level of the statement that bound the node, 0 for the outermost.
     */
    public int getBindLevel() {
        return bindLevel;
    }

    public void setBindLevel(int bindLevel) {
        this.bindLevel = bindLevel;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * The index of the column among the columns of its table: its position when it has one,
     * otherwise its depth.
     */
    public int getColumnIndex() {
        return position >= 0 ? position : depth;
    }

    /**
     * The index of the column's value in the rows the node is evaluated on, or -1 before the plan
     * places it.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The SQL type (java.sql.Types) of the column's values.
     */
    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * The value at the column's index in the row; a node with children, or one not yet placed in
     * the rows, is evaluated as an expression.
     */
    @Override
    public Value evaluate(RowBuffer row) throws Exception {
        if (getChildren() == null && index >= 0 && row != null && index < row.size()) {
            return new Value(row.getValue(index), dataType);
        }
        return super.evaluate(row);
    }

    public ColumnGroup getGroup() {
        return group;
    }

    void setGroup(ColumnGroup group) {
        this.group = group;
    }

    /**
     * Makes this node stand for the given resolved node, as a qualified column of an outer
     * statement does for the column a derived table produces.
     */
    public void linkTo(ColumnRef target) {
        if (target != null && target != this && !links.contains(target)) {
            links.add(target);
        }
    }

    public List<ColumnRef> getLinks() {
        return links;
    }

    /**
     * True when some other node was linked to this one, or this one to another.
     */
    public boolean isReferenced() {
        return !links.isEmpty();
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public void setClientSide(boolean clientSide) {
        this.clientSide = clientSide;
    }

    /**
     * Marks the column as one the engine evaluates itself, so it is not checked against the
     * source's metadata.
     */
    public void skipValidation(QueryContext queryCtx) throws Exception {
        setClientSide(true);
    }

    /**
     * True for a column that takes no table of its own; the binder then gives it the first source
     * table.
     */
    public boolean isNoTable() {
        return false;
    }

    /**
     * True when the node is an argument of a function.
     */
    public boolean isFunctionArgument() {
        return getParent() instanceof ColumnRef;
    }

    public boolean isInGroupBy() {
        return isGroupBy();
    }

    public boolean isInJoinCondition() {
        return isJoinCondition();
    }

    /**
     * Two column references are equivalent when they name the same column of the same table.
     */
    @Override
    public boolean isEquivalentTo(FilterNode other, QueryContext ctx) throws Exception {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ColumnRef) || getChildren() != null || ((ColumnRef) other).getChildren() != null) {
            return super.isEquivalentTo(other, ctx);
        }
        ColumnRef ref = (ColumnRef) other;
        if (!StringUtil2.areEqual(getBaseName(), ref.getBaseName(), true)) {
            return false;
        }
        if (isDeferred() || ref.isDeferred()) {
            return super.isEquivalentTo(other, ctx);
        }
        return table == ref.table || StringUtil2.areEqual(getQualifier(), ref.getQualifier(), true);
    }

    @Override
    protected String getEquivalenceKey() {
        return describeClause();
    }

    @Override
    public String describeClause() {
        if (getChildren() != null || StringUtil2.isNullOrEmpty(getName())) {
            return super.describeClause();
        }
        return getName();
    }

    /**
     * A copy of the node and its children, with no parent, group or links.
     */
    protected ColumnNode copy() throws Exception {
        ColumnRef copy = (ColumnRef) cloneNode();
        copy.group = null;
        copy.links = new ArrayList<ColumnRef>();
        return (ColumnNode) copy;
    }

    protected ColumnNode copyNode() throws Exception {
        return copy();
    }

    /**
     * A copy of the reference that stands where it stands: it keeps the parent (not being its
     * child), as each table's copy of a star in COUNT(*) over a join stays inside the aggregate.
     */
    public ColumnRef copyRef() throws Exception {
        ColumnRef copy = copyNode();
        copy.setParent(getParent());
        return copy;
    }

    /**
     * The SQL expression the column was bound from, or null.
     */
    @Override
    public SqlExpression getExpression() {
        return null;
    }

    /**
     * Orders nodes with values by value (under the context's comparison rules) before nodes
     * without, and those by table alias and name, ignoring case.
     */
    public int compareTo(ColumnRef other, QueryContext ctx) {
        if (hasValue() != other.hasValue()) {
            return hasValue() ? -1 : 1;
        }
        if (hasValue()) {
            return new Value(getValue(), getDataType()).compareTo(new Value(other.getValue(), other.getDataType()), ctx);
        }
        KeyComparator names = new KeyComparator();
        int diff = names.compare(getQualifier(), other.getQualifier());
        return diff != 0 ? diff : names.compare(getName(), other.getName());
    }

    /**
     * The column as the operand of a condition made outside the bound tree, such as the IS NOT
     * NULL that a join implies: a copy with no parent, so that the new condition does not take
     * the node from its clause. A node that cannot be copied is its own operand.
     */
    public ColumnRef asOperand() {
        if (!(this instanceof ColumnNode)) {
            return this;
        }
        try {
            return copyNode();
        } catch (Exception ex) {
            return this;
        }
    }
}
