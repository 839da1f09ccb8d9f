package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlWildcardColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Statement surgery the pushdown rules share: splitting a WHERE into its AND terms, testing terms
 * against the elements an evaluation listed, and building the plain-rows query a rule sends when
 * the engine must do the rest.
 */
final class RuleSupport
{
    private RuleSupport()
    {
    }

    /**
     * The AND terms of a condition, left to right; none for null.
     */
    static List<SqlConditionNode> conjuncts(SqlConditionNode condition)
    {
        List<SqlConditionNode> terms = new ArrayList<SqlConditionNode>();
        addConjuncts(condition, terms);
        return terms;
    }

    private static void addConjuncts(SqlExpression condition, List<SqlConditionNode> terms)
    {
        if (condition instanceof SqlCondition && ((SqlCondition)condition).getLogicOp() == SqlLogicalOperator.And)
        {
            addConjuncts(((SqlCondition)condition).getLeft(), terms);
            addConjuncts(((SqlCondition)condition).getRight(), terms);
        }
        else if (condition instanceof SqlConditionNode)
        {
            terms.add((SqlConditionNode)condition);
        }
    }

    /**
     * The terms joined by AND, copied; null for none.
     */
    static SqlConditionNode and(List<SqlConditionNode> terms)
    {
        SqlConditionNode result = null;
        for (SqlConditionNode term : terms)
        {
            SqlConditionNode copy = (SqlConditionNode)term.clone();
            result = result == null ? copy : new SqlCondition(result, SqlLogicalOperator.And, copy);
        }
        return result;
    }

    /**
     * Whether the expression is, or holds, one of the listed elements.
     */
    static boolean touches(Object expression, List<Object> elements)
    {
        if (elements == null || !(expression instanceof SqlExpression))
        {
            return false;
        }
        for (Object element : elements)
        {
            if (expression == element
                || QueryPushdownPlanner.nestingOf((SqlExpression)expression, element) != QueryPushdownPlanner.NestingLevel.NotNested)
            {
                return true;
            }
        }
        return false;
    }

    private static boolean namesAlias(SqlSelectStatement statement, SqlExpression expr)
    {
        if (!(expr instanceof SqlGeneralColumn) || ((SqlColumn)expr).getTable() != null)
        {
            return false;
        }
        for (SqlColumn column : statement.getColumns())
        {
            if (column.hasAlias() && SqlColumnUtils.sameName(column.getAlias(), ((SqlColumn)expr).getColumnName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * SELECT the plain columns the statement reads (select list, GROUP BY, HAVING, ORDER BY) and
     * the extra ones, FROM its tables WHERE the criteria; * when it reads no column.
     */
    static SqlSelectStatement rowsQuery(SqlSelectStatement statement, SqlConditionNode criteria,
                                        SqlCollection<SqlColumn> extra) throws Exception
    {
        AggregateRewriter.PlainColumnCollector collector = new AggregateRewriter.PlainColumnCollector();
        for (SqlColumn column : statement.getColumns())
        {
            collector.collect(column);
        }
        // A GROUP BY or ORDER BY item that names a select column by its alias reads that column's
        for (SqlExpression expr : statement.getGroupBy())
        {
            if (!namesAlias(statement, expr))
            {
                collector.collect(expr);
            }
        }
        collector.collect(statement.getHavingClause());
        for (SqlOrderSpec spec : statement.getOrderBy())
        {
            if (!namesAlias(statement, spec.getExpr()))
            {
                collector.collect(spec.getExpr());
            }
        }
        if (extra != null)
        {
            for (SqlColumn column : extra)
            {
                collector.collect(column);
            }
        }

        SqlSelectStatement rows = new SqlSelectStatement(statement.getDialectProcessor());
        SqlCollection<SqlColumn> columns = collector.getColumns();
        if (columns.isEmpty())
        {
            columns.add(new SqlWildcardColumn());
        }
        rows.setColumns(columns);
        rows.setTables((SqlCollection<SqlTable>)statement.getTables().clone());
        rows.setCriteria(criteria);
        return rows;
    }
}
