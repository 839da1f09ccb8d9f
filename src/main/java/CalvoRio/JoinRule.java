package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlWildcardColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * The rule for the Join level: the source cannot join. It is sent the rows of the query's first
 * table alone, filtered by the AND terms of the WHERE that read that table only; the engine reads
 * the other tables and joins.
 */
public class JoinRule extends SqlRewriteRule
{
    public JoinRule(QueryPushdownPlanner context)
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
        if (statement == null || statement.getTable() == null)
        {
            return null;
        }
        SqlTable main = statement.getTable();
        String alias = main.getAlias();

        List<SqlConditionNode> pushed = new ArrayList<SqlConditionNode>();
        for (SqlConditionNode term : RuleSupport.conjuncts(statement.getCriteria()))
        {
            if (readsOnly(term, alias))
            {
                pushed.add(term);
            }
        }

        SqlCollection<SqlColumn> columns = new SqlCollection<SqlColumn>();
        columns.add(new SqlWildcardColumn());
        SqlSelectStatement rows = new SqlSelectStatement(statement.getDialectProcessor());
        rows.setColumns(columns);
        rows.setTable(SqlTable.createBuilder(main).setJoin(null).build());
        rows.setCriteria(RuleSupport.and(pushed));
        return rows;
    }

    /**
     * Whether every column the term reads is qualified by the alias.
     */
    private static boolean readsOnly(SqlConditionNode term, String alias) throws Exception
    {
        AggregateRewriter.PlainColumnCollector collector = new AggregateRewriter.PlainColumnCollector();
        collector.collect(term);
        for (SqlColumn column : collector.getColumns())
        {
            if (column.getTable() == null || !SqlColumnUtils.sameName(column.getTable().getAlias(), alias))
            {
                return false;
            }
        }
        return true;
    }
}
