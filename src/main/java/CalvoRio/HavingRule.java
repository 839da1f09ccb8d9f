package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlModifier;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlSubQueryColumn;

/**
 * The rule for the Having level: the source can group but not filter groups. It is sent the
 * grouped query without its HAVING (and without the ORDER BY, LIMIT and OFFSET that follow it),
 * selecting as hidden columns the aggregates the HAVING tests that the select list lacks; the
 * engine filters the groups, sorts and cuts.
 */
public class HavingRule extends SqlRewriteRule
{
    public HavingRule(QueryPushdownPlanner context)
    {
        super(context);
    }

    @Override
    public boolean canMock()
    {
        return true;
    }

    @Override
    protected SqlQueryStatement createStatement(final QueryPushdownPlanner context, QueryDefinition definition) throws Exception
    {
        SqlSelectStatement statement = context.getSelectStatement();
        if (statement == null)
        {
            return null;
        }
        SqlSelectStatement mock = (SqlSelectStatement)statement.clone();
        final SqlCollection<SqlColumn> columns = mock.getColumns();
        if (mock.getHavingClause() != null)
        {
            new SqlModifier()
            {
                @Override
                protected boolean processStatement(SqlStatement s) throws Exception
                {
                    return true;
                }

                @Override
                protected SqlColumn modifyColumn(SqlColumn column) throws Exception
                {
                    if (column instanceof SqlSubQueryColumn)
                    {
                        return column;
                    }
                    if (!AggregateRewriter.isAggregate(context, column))
                    {
                        return super.modifyColumn(column);
                    }
                    for (SqlColumn selected : columns)
                    {
                        if (AggregateRewriter.sameExpression(selected, column))
                        {
                            return column;
                        }
                    }
                    columns.add(AggregateRewriter.withAlias(column, uniqueAlias(idAlphabet)));
                    return column;
                }
            }.modifyObject(mock.getHavingClause());
        }
        mock.setHavingClause(null);
        mock.setOrderBy(new SqlCollection<SqlOrderSpec>());
        mock.setLimitExpr(null);
        mock.setOffsetExpr(null);
        mock.setOffsetFetch(null);
        return mock;
    }
}
