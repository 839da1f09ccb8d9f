package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IResultSet;
import cdata.sql.MetaInfo;

import java.util.Collections;
import java.util.List;

/**
 * A node of the tree the binder builds from a statement: a column, a value, a function, a
 * condition or a clause. A node knows its parent and children and tells which clause it belongs
 * to, so the binder can check grouping and the planner can tell what it may push.
 */
public interface FilterNode {
    FilterNode getParent();

    /**
     * The child nodes, or null for a leaf (a column or a value).
     */
    List<ExpressionNode> getChildren();

    void addChild(ExpressionNode before, ExpressionNode child);

    void replaceChild(ExpressionNode child, ExpressionNode replacement);

    /**
     * The text of the node for messages, such as a column name, an expression or a clause.
     */
    String describeClause();

    boolean isConstant();

    boolean isContainedIn(List<Object> nodes);

    boolean isJoinCondition();

    boolean isWhereFilter();

    boolean isHavingClause();

    boolean isInFilter();

    boolean isSelectClause();

    boolean isOrderBy();

    boolean isGroupBy();

    boolean isGrouping();

    boolean isAggregation();

    boolean isDistinct();

    boolean isWindowed();

    /**
     * True when the node is an aggregate function or lies inside one.
     */
    boolean hasAggregate();

    /**
     * True when the node's value does not come from a row of a source table, such as a constant,
     * so it needs no grouping.
     */
    boolean isDeferred();

    boolean isEquivalentTo(FilterNode other, QueryContext ctx) throws Exception;

    /**
     * True when the node, or a node under it, refers to a column of an enclosing statement.
     */
    boolean hasOuterReference();

    /**
     * The expressions the node works on: its operands, as its children.
     */
    default List<ExpressionNode> getExpressions() {
        return getChildren();
    }

    /**
     * The column nodes the node gives, in order; none by default.
     */
    default List<? extends FilterNode> getColumns() {
        return Collections.emptyList();
    }

    /**
     * The rows the node's columns are read from, or null; null by default.
     */
    default IResultSet getResult() {
        return null;
    }

    /**
     * Column n of the result described with a table alias and a column alias, or null when there
     * is no result.
     */
    default MetaInfo getColumnInfo(IResultSet result, int n) throws Exception {
        if (result == null) {
            return null;
        }
        ColumnInfo c = result.getMetadata()[n];
        if (c instanceof MetaInfo) {
            return (MetaInfo) c;
        }
        return new MetaInfo(c.getOrdinal(), c.getCatalogName(), c.getSchemaName(), c.getTableName(), c.getTableName(),
                c.getColumnName(), c.getColumnName(), c.getDataType(), c.getBinaryDataType(), c.getColumnSize(),
                c.getPrecision(), c.getScale(), c.getIsDbGenerated(), c.getIsOwnedByDB(), c.getIsHidden(),
                c.getIsNullable(), c.getIsReadonly(), c.getIsKey(), c.getIsAutoIncrement(), c.getDescription(),
                null, null);
    }
}
