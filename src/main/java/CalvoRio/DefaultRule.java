package CalvoRio;

import cdata.sql.SqlQueryStatement;

/**
 * The rule for a level no other rule serves (None): the source can run no part of the query, so
 * there is no statement to send it and the engine reads the tables itself.
 */
public class DefaultRule extends SqlRewriteRule
{
    public DefaultRule(QueryPushdownPlanner context)
    {
        super(context);
    }

    @Override
    protected SqlQueryStatement createStatement(QueryPushdownPlanner context, QueryDefinition definition) throws Exception
    {
        return null;
    }
}
