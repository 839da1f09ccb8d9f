package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;

/**
 * The rule for the OrderBy level: the source cannot sort as asked, so the query goes without its
 * ORDER BY, and without its LIMIT and OFFSET, which only hold for the sorted rows; the engine
 * sorts and cuts.
 */
public class OrderByRule extends SqlRewriteRule
{
    public OrderByRule(QueryPushdownPlanner context)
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
        mock.setOrderBy(new SqlCollection<SqlOrderSpec>());
        mock.setLimitExpr(null);
        mock.setOffsetExpr(null);
        mock.setOffsetFetch(null);
        return mock;
    }
}
