package CalvoRio;

import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectUnionStatement;

/**
 * The rule for the Union level: the source cannot combine the branches of a UNION, INTERSECT or
 * EXCEPT, so no single statement can be sent for the query; the branches go one by one through
 * the composite strategies. A plain SELECT at this level is sent as it is.
 */
public class BaseSqlAdapter extends SqlRewriteRule
{
    public BaseSqlAdapter(QueryPushdownPlanner context)
    {
        super(context);
    }

    @Override
    protected SqlQueryStatement createStatement(QueryPushdownPlanner context, QueryDefinition definition) throws Exception
    {
        if (context.getStatement2() instanceof SqlSelectUnionStatement || context.getSelectStatement() == null)
        {
            return null;
        }
        return (SqlQueryStatement)context.getSelectStatement().clone();
    }
}
