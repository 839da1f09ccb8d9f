package CalvoRio;

import cdata.sql.OperationRank;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlOrderSpec;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlTable;

import java.util.List;

/**
 * The rule for the SelectListItem level: the source cannot compute some formulas of the select
 * list. Each such formula a subclass accepts is sent as the columns it depends on (the subclass
 * names them), and the engine computes it. A term of ORDER BY, GROUP BY or HAVING that is such a
 * formula, or names it by its alias, is replaced by that alias for the engine when the clause's
 * option (one of the rule names, on unless set off) allows it: the pushed query then goes without
 * that clause (without GROUP BY, only the rows are sent). A formula the subclass refuses, or a
 * clause whose option is off, leaves the rule without a statement.
 */
public abstract class ColumnReplacementRule extends SqlRewriteRule
{
    private final String refName;

    public ColumnReplacementRule(QueryPushdownPlanner context)
    {
        this(context, null);
    }

    /**
     * @param refName the name the rule shows in traces; the class name when null
     */
    public ColumnReplacementRule(QueryPushdownPlanner context, String refName)
    {
        super(context);
        this.refName = refName;
    }

    /**
     * Whether the formula can be replaced by the columns it depends on.
     */
    protected abstract boolean canReplace(QueryPushdownPlanner context, SqlFormulaColumn column) throws Exception;

    /**
     * The columns the source sends in place of the formula.
     */
    protected abstract SqlCollection<SqlColumn> rewriteColumns(QueryPushdownPlanner context, SqlTable queryTable,
                                                               SqlFormulaColumn column) throws Exception;

    /**
     * The connection options that allow the replacement per clause; a name holding "OrderBy",
     * "GroupBy" or "Having" serves that clause.
     */
    protected abstract String[] getRuleNames();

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
        List<Object> unsupported = context.getOperations(OperationRank.SelectListItem);
        SqlCollection<SqlColumn> replaced = new SqlCollection<SqlColumn>();
        SqlCollection<SqlColumn> columns = new SqlCollection<SqlColumn>();
        for (SqlColumn column : statement.getColumns())
        {
            if (!RuleSupport.touches(column, unsupported))
            {
                addOnce(columns, (SqlColumn)column.clone());
                continue;
            }
            if (!(column instanceof SqlFormulaColumn) || !canReplace(context, (SqlFormulaColumn)column))
            {
                return null;
            }
            replaced.add(column);
            for (SqlColumn server : rewriteColumns(context, statement.getTable(), (SqlFormulaColumn)column))
            {
                addOnce(columns, (SqlColumn)server.clone());
            }
        }

        SqlSelectStatement mock = (SqlSelectStatement)statement.clone();
        mock.setColumns(columns);
        boolean orderBy = false;
        for (SqlOrderSpec spec : statement.getOrderBy())
        {
            orderBy |= refersTo(spec.getExpr(), replaced);
        }
        boolean groupBy = false;
        for (SqlExpression expr : statement.getGroupBy())
        {
            groupBy |= refersTo(expr, replaced);
        }
        boolean having = refersTo(statement.getHavingClause(), replaced);

        if (orderBy && !allows(context, "OrderBy") || groupBy && !allows(context, "GroupBy")
            || having && !allows(context, "Having"))
        {
            return null;
        }
        if (groupBy)
        {
            return RuleSupport.rowsQuery(statement, statement.getCriteria() == null ? null
                : (SqlConditionNode)statement.getCriteria().clone(), columns);
        }
        if (having)
        {
            mock.setHavingClause(null);
        }
        if (orderBy || having)
        {
            mock.setOrderBy(new SqlCollection<SqlOrderSpec>());
            mock.setLimitExpr(null);
            mock.setOffsetExpr(null);
            mock.setOffsetFetch(null);
        }
        return mock;
    }

    @Override
    public String toString()
    {
        return refName != null ? refName : getClass().getSimpleName();
    }

    private boolean allows(QueryPushdownPlanner context, String clause)
    {
        for (String name : getRuleNames())
        {
            if (name.contains(clause))
            {
                return context.getConnection().getBoolean(name, true);
            }
        }
        return false;
    }

    private static void addOnce(SqlCollection<SqlColumn> columns, SqlColumn column)
    {
        for (SqlColumn known : columns)
        {
            if (AggregateRewriter.sameExpression(known, column))
            {
                return;
            }
        }
        columns.add(column);
    }

    /**
     * Whether the expression holds one of the formulas, or a bare name that is one's alias.
     */
    private static boolean refersTo(SqlExpression expression, SqlCollection<SqlColumn> formulas)
    {
        if (expression == null || formulas.isEmpty())
        {
            return false;
        }
        for (SqlColumn formula : formulas)
        {
            if (expression instanceof SqlGeneralColumn && ((SqlColumn)expression).getTable() == null
                && formula.hasAlias() && SqlColumnUtils.sameName(formula.getAlias(), ((SqlColumn)expression).getColumnName()))
            {
                return true;
            }
            if (expression.equals(formula) || expression instanceof SqlColumn && AggregateRewriter.sameExpression((SqlColumn)expression, formula)
                || QueryPushdownPlanner.nestingOf(expression, formula) != QueryPushdownPlanner.NestingLevel.NotNested)
            {
                return true;
            }
        }
        return false;
    }
}
