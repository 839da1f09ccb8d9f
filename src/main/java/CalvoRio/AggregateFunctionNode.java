/*
 * Marks a formula column as a node that aggregates each group's rows, and decides whether it
 * accepts * by comparing its function name, ignoring case, against three keywords.
 */
package CalvoRio;

import cdata.sql.SqlFormulaColumn;

/**
 * An aggregate function (COUNT, SUM, ...) evaluated over the rows of each group.
 */
public class AggregateFunctionNode extends FunctionNode implements AggregateColumnRef {
    public AggregateFunctionNode(SqlFormulaColumn column, FilterNode parent) {
        // A column without a name passes null; any other name is upper-cased before the base node
        // keeps it.
        super(column, column.getColumnName() == null ? null : column.getColumnName().toUpperCase(), parent);
    }

    @Override
    protected boolean isAggregateNode() {
        return true;
    }

    @Override
    public boolean isAggregation() {
        return true;
    }

    /**
     * The counting aggregates accept *.
     */
    @Override
    public boolean isFlagged() {
        String name = getFunctionName();
        return StringUtil2.areEqual(name, Keywords.KEYWORD_A, true)
            || StringUtil2.areEqual(name, Keywords.KEYWORD_G, true)
            || StringUtil2.areEqual(name, Keywords.KEYWORD_H, true);
    }
}
