package CalvoRio;

import cdata.sql.OperationRank;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;

import java.util.List;

/**
 * The rule for the NoTableSelectListItem level: the source cannot compute some constant items of
 * the select list (items that read no table). It is sent the query without them, and the engine
 * adds their values to each row; a query of such items alone is not sent at all.
 */
public class NoTableSelectListItemRule extends SqlRewriteRule
{
    public NoTableSelectListItemRule(QueryPushdownPlanner context)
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
        List<Object> unsupported = context.getOperations(OperationRank.NoTableSelectListItem);
        SqlCollection<SqlColumn> kept = new SqlCollection<SqlColumn>();
        for (SqlColumn column : statement.getColumns())
        {
            if (!RuleSupport.touches(column, unsupported))
            {
                kept.add((SqlColumn)column.clone());
            }
        }
        if (kept.isEmpty())
        {
            return null;
        }
        SqlSelectStatement mock = (SqlSelectStatement)statement.clone();
        mock.setColumns(kept);
        return mock;
    }
}
