package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlTable;

import java.util.Hashtable;

/**
 * Moves the HAVING of an inner query level to the level above it in a two-level (sliced)
 * rewrite: the aggregates it tests are selected by the inner level (under hidden aliases when the
 * select list lacks them) and read, rolled up when the outer level groups, by the outer one.
 */
public class HavingClauseMapper
{
    private HavingClauseMapper()
    {
    }

    /**
     * @return the condition in the outer level's terms; the caller makes it the outer HAVING, or
     *         its WHERE when the outer level does not group
     */
    public static SqlConditionNode mapHaving(QueryDefinition queryDefinition, QueryPushdownPlanner planner,
                                             SqlConditionNode havingClause, SqlTable table, SqlCollection outerColumns,
                                             SqlCollection innerColumns, Hashtable<String, String> rollupFunctions,
                                             SqlCollection pseudoColumns) throws Exception
    {
        return (SqlConditionNode)AggregateRewriter.mapExpression(planner, havingClause, table, innerColumns,
                                                                 rollupFunctions, pseudoColumns);
    }
}
