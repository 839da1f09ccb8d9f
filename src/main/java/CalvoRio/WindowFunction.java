/*
 * Base class for the TumblingWindow and HoppingWindow functions in query expressions. create
 * checks where the call appears and picks the subclass by column name. This class prepares the
 * child expressions and collects their values in order, then hands them to the subclass: aggregate
 * for per-row evaluation and aggregateAll for whole-set evaluation.
 */
package CalvoRio;

import cdata.sql.ErrorRecord;
import cdata.sql.MetaInfo;
import cdata.sql.SqlFormulaColumn;

import java.util.ArrayList;
import java.util.List;

public abstract class WindowFunction extends FunctionNode
{

    private SqlFormulaColumn column;

    public static final String TUMBLING_WINDOW = "TumblingWindow";

    public static final String HOPPING_WINDOW = "HoppingWindow";

    public static ExpressionNode create(SqlFormulaColumn column, FilterNode filterNode) throws Exception
    {
        // Window functions are rejected in WHERE and HAVING clauses
        if (filterNode != null && filterNode.isInFilter()) {
            // The filter tree is climbed to its root so the check looks at the clause the whole
            // filter belongs to, not just the innermost node.
            FilterNode parent = filterNode;
            while (parent.getParent() != null) {
                parent = parent.getParent();
            }

            if (!parent.isSelectClause()) {
                throw ErrorFactory.create(new ErrorRecord(393217,
                        "Window function is not allowed in " + (parent.isHavingClause() ? "HAVING clause" : "WHERE clause")));
            }
        }

        // Name matching ignores case; any other name ends in the unsupported-function error below.
        if (SqlColumnUtils.equalsIgnoreCaseNullSafe(column.getColumnName(), TUMBLING_WINDOW))
        {
            return new TumblingWindow(column, filterNode);
        }
        else if (SqlColumnUtils.equalsIgnoreCaseNullSafe(column.getColumnName(), HOPPING_WINDOW))
        {
            return new HoppingWindow(column, filterNode);
        }
        throw ErrorFactory.create(new ErrorRecord(393220, "Unsupported windowing function " + column
                .getColumnName()));
    }

    protected abstract NodeValue aggregate(List<NodeValue> values, Object windowType) throws Exception;

    protected abstract NodeValue aggregateAll(List<NodeValue> values) throws Exception;

    public SqlFormulaColumn getColumn()
    {
        return column;
    }

    protected WindowFunction(SqlFormulaColumn column, String windowType, FilterNode filterNode)
    {
        super(column, windowType, filterNode);
        this.column = column;
    }

    @Override
    protected MetaInfo bindMetaInfo(QueryContext queryContext) throws Exception
    {
        // Children are prepared for binding, but no metadata of the function's own is produced.
        for (ExpressionNode child : getChildren())
        {
            child.bind(queryContext);
        }
        return null;
    }

    @Override
    protected NodeValue evaluateValue(RowBuffer row, MetaInfo metaInfo) throws Exception
    {
        List<NodeValue> values = new ArrayList<NodeValue>();
        for (ExpressionNode child : getChildren())
        {
            // One value per child, in child order, so aggregate implementations can rely on
            // argument positions; no window type is passed on this path.
            values.add(child.evaluate(row));
        }
        return aggregate(values, null);
    }

    @Override
    protected NodeValue evaluateAll(RowBuffer row, MetaInfo metaInfo) throws Exception
    {
        // Same positional collection as evaluateValue, but each child supplies all its values for
        // the row buffer rather than a single one.
        List<NodeValue> values = new ArrayList<>();
        for (ExpressionNode child : getChildren())
        {
            values.add(child.getAllValues(row));
        }
        return aggregateAll(values);
    }

}
