package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlTable;
import cdata.sql.SqlValueExpression;

import java.util.Hashtable;

/**
 * Moves the ORDER BY of an inner query level to the level above it in a two-level (sliced)
 * rewrite: ordinals and select-list aliases stay as they are, since the outer select list keeps
 * the original's positions and names; other terms are mapped as the select list is.
 */
public class OrderByMapper
{
    private OrderByMapper()
    {
    }

    /**
     * @param keepInnerOrder whether the inner level keeps its own ORDER BY; when false it is
     *                       cleared, the order being the outer level's alone
     * @return the outer level's ORDER BY
     */
    public static SqlCollection mapOrderBy(boolean keepInnerOrder, QueryPushdownPlanner planner, QueryDefinition queryDefinition,
                                           SqlCollection orderBy, SqlTable table, SqlCollection outerColumns,
                                           SqlCollection innerColumns, Hashtable<String, String> rollupFunctions,
                                           SqlCollection pseudoColumns) throws Exception
    {
        SqlCollection<SqlOrderSpec> mapped = new SqlCollection<SqlOrderSpec>();
        if (orderBy == null)
        {
            return mapped;
        }
        for (Object item : orderBy)
        {
            SqlOrderSpec spec = (SqlOrderSpec)item;
            SqlExpression expr = spec.getExpr();
            if (expr instanceof SqlValueExpression)
            {
                mapped.add(spec);
                continue;
            }
            if (isOuterAlias(expr, outerColumns))
            {
                SqlGeneralColumn alias = new SqlGeneralColumn(((SqlColumn)expr).getColumnName());
                mapped.add(new SqlOrderSpec(alias, spec.getOrder(), spec.isNullsFirst(), spec.hasNulls()));
                continue;
            }
            SqlExpression outer = AggregateRewriter.mapExpression(planner, expr, table, innerColumns, rollupFunctions, pseudoColumns);
            mapped.add(new SqlOrderSpec(outer, spec.getOrder(), spec.isNullsFirst(), spec.hasNulls()));
        }
        if (!keepInnerOrder)
        {
            orderBy.clear();
        }
        return mapped;
    }

    /**
     * Whether the term names an outer select-list column, which ORDER BY prefers to a column of
     * the table.
     */
    private static boolean isOuterAlias(SqlExpression expr, SqlCollection outerColumns)
    {
        if (!(expr instanceof SqlGeneralColumn))
        {
            return false;
        }
        for (Object item : outerColumns)
        {
            if (SqlColumnUtils.sameName(((SqlColumn)item).getAlias(), ((SqlColumn)expr).getColumnName()))
            {
                return true;
            }
        }
        return false;
    }
}
