package CalvoRio;

import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlStatement;

/**
 * The rule for the Full level: the source runs the whole query, so the statement goes as it is.
 */
public class FullRule extends SqlRewriteRule
{
    public FullRule(QueryPushdownPlanner context)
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
        SqlStatement statement = context.getStatement2();
        return statement instanceof SqlQueryStatement ? (SqlQueryStatement)statement.clone() : null;
    }
}
