package CalvoRio;

import cdata.sql.OperationRank;

/**
 * The rule for the SubSelect level: the source cannot run a subquery of the WHERE. It is sent the
 * rows the query reads, filtered by the AND terms without such a subquery; the engine evaluates
 * the subqueries and the rest of the query.
 */
public class SubSelectRule extends WhereRule
{
    public SubSelectRule(QueryPushdownPlanner context)
    {
        super(context);
    }

    @Override
    protected OperationRank getRank()
    {
        return OperationRank.SubSelect;
    }
}
