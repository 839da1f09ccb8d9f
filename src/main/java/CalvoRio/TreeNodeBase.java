package CalvoRio;

import cdata.sql.MetaInfo;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlExpression;
import cdata.sql.SqlJoin;

/**
 * A node of the plan tree that stands for a table of its own, named by the node: its rows come
 * from the node (for a condition node, the rows that satisfy its condition), and it is joined into
 * the query through the join it creates. It describes itself as the columns it yields.
 */
public abstract class TreeNodeBase extends ExpressionNode {
    private final String name;
    private String alias;
    private SqlConditionNode conditionNode;

    protected TreeNodeBase(String name, FilterNode parent) {
        super(parent, true);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The name shown for the node's column.
     */
    public String getDisplayName() {
        return name;
    }

    /**
     * The name of the table the node stands for.
     */
    public String getTableName() {
        return name;
    }

    /**
     * The alias of that table: the one set, or its name.
     */
    public String getTableAlias() {
        return alias != null ? alias : name;
    }

    public void setTableAlias(String alias) {
        this.alias = alias;
    }

    protected void setConditionNode(SqlConditionNode condition) {
        this.conditionNode = condition;
    }

    @Override
    public SqlExpression getExpression() {
        return conditionNode;
    }

    /**
     * The metadata of the node's column at the given index, out of size columns.
     */
    public MetaInfo getMetaInfo(int idx, int size) {
        return createMetaInfo(idx, size);
    }

    protected abstract MetaInfo createMetaInfo(int idx, int size);

    /**
     * The join that brings the node's table into the query.
     */
    public abstract SqlJoin createJoin();

    @Override
    public SqlJoin getJoin() {
        return createJoin();
    }
}
