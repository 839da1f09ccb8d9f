package CalvoRio;

import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

/**
 * The rule for the Offset level: the source can limit rows but not skip them, so the query goes
 * without its OFFSET and with its LIMIT widened by the offset (LIMIT 10 OFFSET 5 becomes LIMIT
 * 15), and the engine skips the first rows.
 */
public class OffsetRule extends SqlRewriteRule
{
    public OffsetRule(QueryPushdownPlanner context)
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
        mock.setOffsetExpr(null);
        if (statement.getLimitExpr() != null && statement.getOffsetExpr() != null)
        {
            // A limit or offset that is not a constant cannot be widened, so the rows go uncut.
            int limit = statement.getLimit();
            int offset = statement.getOffset();
            mock.setLimitExpr(limit < 0 || offset < 0 ? null
                : new SqlValueExpression(new SqlValue(java.sql.Types.INTEGER, limit + offset, null)));
        }
        return mock;
    }
}
