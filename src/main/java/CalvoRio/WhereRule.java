package CalvoRio;

import cdata.sql.OperationRank;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlModifier;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The rule for the Where level: the source can run only part of the WHERE. It is sent the rows
 * the query reads, filtered by the AND terms that hold no unsupported element; the columns the
 * other terms need (those of the table a sub-query of theirs names included) are selected too, and
 * the engine applies those terms and the rest of the query.
 */
public class WhereRule extends SqlRewriteRule
{
    public WhereRule(QueryPushdownPlanner context)
    {
        super(context);
    }

    @Override
    public boolean canMock()
    {
        return true;
    }

    /**
     * The rank whose elements keep a term out of the pushed WHERE.
     */
    protected OperationRank getRank()
    {
        return OperationRank.Where;
    }

    @Override
    protected SqlQueryStatement createStatement(QueryPushdownPlanner context, QueryDefinition definition) throws Exception
    {
        SqlSelectStatement statement = context.getSelectStatement();
        if (statement == null)
        {
            return null;
        }
        List<Object> unsupported = context.getOperations(getRank());
        List<SqlConditionNode> pushed = new ArrayList<SqlConditionNode>();
        SqlCollection<SqlColumn> needed = new SqlCollection<SqlColumn>();
        // The Where marker stands for the WHERE as a whole.
        boolean whole = unsupported != null && unsupported.contains(QueryMarkers.whereMarker);
        for (SqlConditionNode term : RuleSupport.conjuncts(statement.getCriteria()))
        {
            if (whole || RuleSupport.touches(term, unsupported))
            {
                collectColumns(term, unsupported, needed, context, false);
                collectOuterColumns(term, statement.getTable(), needed);
            }
            else
            {
                pushed.add(term);
            }
        }
        return RuleSupport.rowsQuery(statement, RuleSupport.and(pushed), needed);
    }

    /**
     * The columns of the table that the sub-queries of the term name by its alias (or name).
     */
    private static void collectOuterColumns(SqlConditionNode term, SqlTable table, final SqlCollection<SqlColumn> needed) throws Exception
    {
        final String name = table == null ? null : table.getValidName();
        new SqlModifier()
        {
            @Override
            protected SqlColumn modifyColumn(SqlColumn column) throws Exception
            {
                // a name the sub-query gives a table of its own is not the outer table's
                if (currentStatement != null && column instanceof SqlGeneralColumn && column.getTable() != null
                    && SqlColumnUtils.equalsIgnoreCase(name, column.getTable().getName()) && currentStatement.getResolvedTable(name) == null)
                {
                    needed.add(column);
                }
                return super.modifyColumn(column);
            }
        }.modifyObject(term);
    }
}
