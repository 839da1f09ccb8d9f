package CalvoRio;

import cdata.sql.MetaInfo;
import cdata.sql.SqlExpression;
import cdata.sql.SqlValueExpression;

/**
 * The name the planner and the subquery nodes use for NullValueColumn: a value column placed in
 * the default table, whose alias table can be set. As the base of the sub-query nodes it is also a
 * value node of the plan: opened for an outer row, it gives its value.
 */
public class AliasedTableExpression extends NullValueColumn {
    /**
     * A value a sub-query run through the connector gave, as a constant node of its rows; the
     * value needs nothing more from the connector.
     */
    public AliasedTableExpression(SqlValueExpression imp, FilterNode filterNode, QueryConnector connector) {
        super(imp, filterNode, null);
    }

    protected AliasedTableExpression(SqlExpression imp, FilterNode filterNode, String impDefaultName, String alias) {
        super(imp, filterNode, impDefaultName, alias);
    }

    /**
     * Binds the node to the context of the execution.
     */
    public void setContext(QueryContext context) throws Exception {
        bind(context);
    }

    /**
     * The node the expression hangs under: the condition of an IN sub-query, or null for a select
     * item.
     */
    public FilterNode getFilter() {
        return getParent();
    }

    /**
     * How many values the node holds: one for a value.
     */
    public int getCardinality() {
        return 1;
    }

    /**
     * True for a node that gives one value per row.
     */
    public boolean isScalar() {
        return true;
    }

    /**
     * Compares the node's value with another value node's: 0 when equal, -1 when they differ or
     * cannot be compared.
     */
    public int compareResult(ValueNode other, QueryContext context) {
        try {
            return other instanceof Value && evaluate(null).compareTo((Value) other, context) == 0 ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Drops what the node kept from its last evaluation; a value keeps nothing.
     */
    public void reset() throws Exception {
    }

    /**
     * Binds the node to the context of the execution.
     */
    public void init(QueryContext context) throws Exception {
        bind(context);
    }

    /**
     * The node's value for the outer row.
     */
    public ValueNode open(RowBuffer outer) throws Exception {
        return evaluate(outer);
    }

    /**
     * Readies the node for the outer row; a value is ready when opened.
     */
    public ValueNode prepare(RowBuffer outer) throws Exception {
        return open(outer);
    }

    /**
     * The node the plan runs: a copy of this one.
     */
    protected ColumnNode createCompiledPlan() throws Exception {
        return copy();
    }

    /**
     * The node's column as metadata at the given index, named by the node; parentDiff is not read.
     */
    public MetaInfo getMetaInfoOrDefault(int columnIndex, int parentDiff) {
        return MetaInfo.createFrom(columnIndex, getTableName(), getTableAlias(), getName(), getName(), toColumnInfo(columnIndex, 0));
    }
}
