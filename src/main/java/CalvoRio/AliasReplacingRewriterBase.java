/*
 * Adapts ColumnReplacementRule's three override points to abstract hooks that a subclass
 * implements. Each override passes its arguments through unchanged and returns the hook's result,
 * so an exception from a hook reaches the caller as it is.
 */
package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlTable;

/**
 * ColumnReplacementRule under the hook names the alias-replacing rewriter uses: isSupported for
 * canReplace, getServerColumns for rewriteColumns and getOptionNames for getRuleNames.
 */
public abstract class AliasReplacingRewriterBase extends ColumnReplacementRule
{
    public AliasReplacingRewriterBase(QueryPushdownPlanner context, String refName)
    {
        // The planner and refName go to ColumnReplacementRule unchanged; this class keeps no state
        // of its own.
        super(context, refName);
    }

    protected abstract boolean isSupported(QueryPushdownPlanner context, SqlFormulaColumn formulaColumn) throws Exception;

    protected abstract SqlCollection<SqlColumn> getServerColumns(QueryPushdownPlanner context, SqlTable rootTable,
                                                                 SqlFormulaColumn formularColumn) throws Exception;

    protected abstract String[] getOptionNames();

    @Override
    protected boolean canReplace(QueryPushdownPlanner context, SqlFormulaColumn column) throws Exception
    {
        return isSupported(context, column);
    }

    @Override
    protected SqlCollection<SqlColumn> rewriteColumns(QueryPushdownPlanner context, SqlTable queryTable,
                                                      SqlFormulaColumn column) throws Exception
    {
        // The query table passed in reaches the hook as its rootTable argument.
        return getServerColumns(context, queryTable, column);
    }

    @Override
    protected String[] getRuleNames()
    {
        // Whatever array the hook returns, null included, is returned as it is.
        return getOptionNames();
    }
}
