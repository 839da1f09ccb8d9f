package CalvoRio;

import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlTable;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * What binding a statement gives: its column nodes grouped by table, whether the rows must be
 * grouped, the conditions of its nested joins, its LIMIT and OFFSET, and the outer columns each of
 * its derived tables refers to.
 */
public class BindResult {
    private final QueryContext queryContext;
    private SqlTable table;
    private TreeMap<String, ColumnOwnerNodes> groups = new TreeMap<String, ColumnOwnerNodes>(new KeyComparator());
    private boolean needsGrouping = false;
    private List<JoinCondition> joinConditions;
    private int limit = -1;
    private int offset = -1;
    private final IdentityHashMap<SqlQueryStatement, SubqueryListResult> subqueries = new IdentityHashMap<SqlQueryStatement, SubqueryListResult>();

    private ExpressionNode where;

    public BindResult(QueryContext queryContext) {
        this.queryContext = queryContext;
    }

    public QueryContext getQueryContext() {
        return queryContext;
    }

    /**
     * The FROM table the statement was bound with, after implicit joins were made explicit.
     */
    public SqlTable getTable() {
        return table;
    }

    public void setTable(SqlTable table) {
        this.table = table;
    }

    /**
     * The column nodes by table full name, and whether the rows must be grouped (GROUP BY, an
     * aggregate, or an ORDER BY that the grouping cannot take over).
     */
    public void registerGroups(TreeMap<String, ColumnOwnerNodes> groups, boolean needsGrouping) {
        this.groups = groups;
        this.needsGrouping = needsGrouping;
    }

    public TreeMap<String, ColumnOwnerNodes> getGroups() {
        return groups;
    }

    public boolean needsGrouping() {
        return needsGrouping;
    }

    /**
     * The ON conditions of the nested joins, innermost first, or null when there are none.
     */
    public void setJoinConditions(List<JoinCondition> joinConditions) {
        this.joinConditions = joinConditions;
    }

    public List<JoinCondition> getJoinConditions() {
        return joinConditions;
    }

    /**
     * The WHERE tree, also when no column of the statement is bound in it (a lone EXISTS).
     */
    public void setWhere(ExpressionNode where) {
        this.where = where;
    }

    public ExpressionNode getWhere() {
        return where;
    }

    /**
     * The LIMIT, -1 when there is none.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * The OFFSET, -1 when there is none.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void putSubquery(SqlQueryStatement query, SubqueryListResult refs) {
        subqueries.put(query, refs);
    }

    /**
     * The outer columns the derived table's query refers to, or null when it is not one.
     */
    public SubqueryListResult getSubquery(SqlQueryStatement query) {
        return subqueries.get(query);
    }
}
