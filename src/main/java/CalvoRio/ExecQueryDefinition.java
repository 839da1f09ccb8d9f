package CalvoRio;

import cdata.sql.IDataStatement;
import cdata.sql.ILogger;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;

/**
 * The definition the engine makes for a statement it runs: a QueryDefinition that also knows the
 * options of the engine that made it, and can merge the query's plain derived tables into the
 * queries that read them before the query is planned.
 */
public class ExecQueryDefinition extends QueryDefinition {
    private final ExecOptions options;

    public ExecQueryDefinition(IDataStatement parent, SQLQuery query, QueryParameterCollection queryParameters,
                               QueryGuard guard, ExecOptions options) {
        super(parent, query, queryParameters, guard);
        this.options = options;
    }

    /**
     * Merges, in place, every derived table of the select (and of its sub-queries and union sides)
     * that only picks columns and rows of one table, see SubqueryRewriter. Nothing happens for a
     * statement that is not a query, or when the options of this definition turn merging off. The
     * merge is an optimization: a query it cannot rewrite runs as written. A merge is logged on
     * the engine's connection.
     */
    public void applyMergeOptimization(SqlQueryStatement select, QueryConnector engine) {
        if (select == null || (this.options != null && this.options.isMergeOptimizationDisabled())) {
            return;
        }
        SqlParser parser = new SqlParser(select);
        ILogger logger = engine.getConnection().getLogger();
        try {
            if (new SubqueryRewriter(parser, true).modify(parser)) {
                LogHelper.log(3, () -> "Derived tables merged: " + select, logger);
            }
        } catch (Exception e) {
            LogHelper.log(2, () -> "Derived tables not merged: " + StringUtil2.describe(e), logger);
        }
    }
}
