package CalvoRio;

import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;

/**
 * The rule for the Limit level: the source cannot apply the LIMIT (or the OFFSET after it), so
 * the query goes without them, its order kept, and the engine cuts the rows.
 */
public class LimitRule extends SqlRewriteRule
{
    public LimitRule(QueryPushdownPlanner context)
    {
        super(context);
    }

    @Override
    public boolean canMock()
    {
        return true;
    }

    @Override
    protected SqlQueryStatement createStatement(QueryPushdownPlanner context, QueryDefinition definition) throws Exception
    {
        SqlSelectStatement statement = context.getSelectStatement();
        if (statement == null)
        {
            return null;
        }
        SqlSelectStatement mock = (SqlSelectStatement)statement.clone();
        mock.setLimitExpr(null);
        mock.setOffsetExpr(null);
        mock.setOffsetFetch(null);
        return mock;
    }
}
