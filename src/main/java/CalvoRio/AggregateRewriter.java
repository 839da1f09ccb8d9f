package CalvoRio;

import cdata.sql.ErrorSource;
import cdata.sql.IFunction;
import cdata.sql.SqlAnalyticFormulaColumn;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlModifier;
import cdata.sql.SqlOperationColumn;
import cdata.sql.SqlOperationExpression;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlSubQueryColumn;
import cdata.sql.SqlTable;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlWildcardColumn;

import java.util.Hashtable;

/**
 * The rewrite rule for the Grouping level: the source cannot aggregate, so it is sent the rows of
 * the grouped query (its FROM and WHERE, with the plain columns the query reads) and the engine
 * groups them. Also holds the mapping a two-level rewrite makes of one query level onto the level
 * above it, which the sliced rewrite and the ORDER BY and HAVING mappers share.
 */
public class AggregateRewriter extends SqlRewriteRule
{
    public AggregateRewriter(QueryPushdownPlanner context)
    {
        super(context);
    }

    /**
     * Whether the statement this rule builds may still be run slice by slice.
     */
    public boolean supportsSlicing()
    {
        return true;
    }

    @Override
    public boolean canMock()
    {
        return true;
    }

    @Override
    protected SqlQueryStatement createStatement(QueryPushdownPlanner context, QueryDefinition definition) throws Exception
    {
        return rewrite(context, definition);
    }

    /**
     * SELECT the plain columns of the select list, GROUP BY, HAVING and ORDER BY FROM the tables
     * WHERE the criteria (when WHERE may be pushed); a query that reads no column gets *.
     */
    protected SqlQueryStatement rewrite(final QueryPushdownPlanner planner, final QueryDefinition queryDefinition) throws Exception
    {
        SqlSelectStatement statement = planner.getSelectStatement();
        if (statement == null)
        {
            return null;
        }

        SqlConditionNode criteria = planner.canPushWhere() && statement.getCriteria() != null
            ? (SqlConditionNode)statement.getCriteria().clone() : null;
        return RuleSupport.rowsQuery(statement, criteria, null);
    }

    /**
     * Maps the select list of an inner level onto the level above it. A column with no aggregate
     * is selected by the inner level and read by the outer one by its alias. With rollup functions
     * (a grouped outer level), an aggregate is computed by the inner level and rolled up by the
     * outer one (COUNT(*) AS c becomes SUM(t.c) AS c), and the aggregates inside an expression
     * are selected as hidden columns; an aggregate without a rollup function, a window function
     * or a column that cannot be aliased makes the mapping fail.
     *
     * @return false when the select list cannot be mapped
     */
    protected static boolean mapColumns(QueryDefinition queryDefinition, QueryPushdownPlanner planner,
                                        SqlCollection innerOriginalColumns, SqlTable table,
                                        SqlCollection outerColumns, SqlCollection innerColumns,
                                        Hashtable<String, String> rollupFunctions, SqlCollection pseudoColumns) throws Exception
    {
        LevelMapper mapper = new LevelMapper(planner, table, innerColumns, rollupFunctions, pseudoColumns);
        for (Object item : innerOriginalColumns)
        {
            SqlColumn column = (SqlColumn)item;
            if (column instanceof SqlWildcardColumn)
            {
                innerColumns.add(column);
                outerColumns.add(new SqlWildcardColumn(table));
                continue;
            }

            String alias = column.getAlias();
            if (rollupFunctions == null || !mapper.containsAggregate(column))
            {
                // The inner level computes the column; the outer level reads it.
                String innerAlias = column.hasAlias() || column instanceof SqlGeneralColumn ? alias : uniqueAlias(idAlphabet);
                SqlColumn inner = withAlias(column, innerAlias);
                if (inner == null)
                {
                    return false;
                }
                innerColumns.add(inner);
                outerColumns.add(new SqlGeneralColumn(table, innerAlias, alias));
                continue;
            }

            SqlExpression outer = mapper.map(column);
            SqlColumn outerColumn = outer instanceof SqlColumn ? withAlias((SqlColumn)outer, alias) : null;
            if (mapper.hasFailed() || outerColumn == null)
            {
                return false;
            }
            outerColumns.add(outerColumn);
        }
        return true;
    }

    /**
     * Maps an expression of an inner level (a HAVING or ORDER BY term) onto the level above it,
     * as mapColumns does with the select list.
     */
    static SqlExpression mapExpression(QueryPushdownPlanner planner, SqlExpression expression, SqlTable table,
                                       SqlCollection innerColumns, Hashtable<String, String> rollupFunctions,
                                       SqlCollection pseudoColumns) throws Exception
    {
        LevelMapper mapper = new LevelMapper(planner, table, innerColumns, rollupFunctions, pseudoColumns);
        SqlExpression mapped = mapper.map(expression);
        if (mapper.hasFailed())
        {
            throw ExceptionFactory.create(ErrorSource.SQL, "The expression '{0}' cannot be computed over slices.", expression);
        }
        return mapped;
    }

    /**
     * The column under another alias, or null for a kind of column that cannot take one.
     */
    static SqlColumn withAlias(SqlColumn column, String alias)
    {
        if (column.hasAlias() && SqlColumnUtils.sameName(column.getAlias(), alias))
        {
            return column;
        }
        if (column instanceof SqlAnalyticFormulaColumn)
        {
            return null;
        }
        if (column instanceof SqlFormulaColumn)
        {
            SqlFormulaColumn formula = (SqlFormulaColumn)column;
            return new SqlFormulaColumn(formula.getColumnName(), alias, formula.getParameters(), true, formula.getOverClause());
        }
        if (column instanceof SqlOperationColumn)
        {
            return new SqlOperationColumn(alias, (SqlOperationExpression)column.getExpr());
        }
        if (column instanceof SqlGeneralColumn)
        {
            return new SqlGeneralColumn(column.getTable(), column.getColumnName(), alias);
        }
        return null;
    }

    /**
     * Whether two columns compute the same thing: calls of one function on equal arguments, or
     * columns of one name, whatever their aliases and qualifiers.
     */
    static boolean sameExpression(SqlColumn a, SqlColumn b)
    {
        if (a instanceof SqlFormulaColumn && b instanceof SqlFormulaColumn)
        {
            return SqlColumnUtils.sameName(a.getColumnName(), b.getColumnName())
                && ((SqlFormulaColumn)a).getParameters().equals(((SqlFormulaColumn)b).getParameters());
        }
        if (a instanceof SqlGeneralColumn && b instanceof SqlGeneralColumn)
        {
            return SqlColumnUtils.sameName(a.getColumnName(), b.getColumnName());
        }
        return false;
    }

    static boolean isAggregate(QueryPushdownPlanner planner, SqlColumn column) throws Exception
    {
        if (!(column instanceof SqlFormulaColumn) || column instanceof SqlAnalyticFormulaColumn
            || ((SqlFormulaColumn)column).getOverClause() != null)
        {
            return false;
        }
        if (SelectBinder.isAggregateFunction(column.getColumnName()))
        {
            return true;
        }
        IFunction function = resolveFunction2((SqlFormulaColumn)column, planner);
        return function != null && function.isAggregateFunction();
    }

    /**
     * Rewrites an expression of the inner level into the outer level's terms. Aggregates are read
     * from the inner level's columns (selected there under a new hidden alias when missing) and
     * rolled up when rollup functions are given; plain columns are read by their inner alias.
     */
    static class LevelMapper extends SqlModifier
    {
        private final QueryPushdownPlanner planner;
        private final SqlTable table;
        private final SqlCollection innerColumns;
        private final Hashtable<String, String> rollupFunctions;
        private final SqlCollection pseudoColumns;
        private boolean failed;

        LevelMapper(QueryPushdownPlanner planner, SqlTable table, SqlCollection innerColumns,
                    Hashtable<String, String> rollupFunctions, SqlCollection pseudoColumns)
        {
            this.planner = planner;
            this.table = table;
            this.innerColumns = innerColumns;
            this.rollupFunctions = rollupFunctions;
            this.pseudoColumns = pseudoColumns;
        }

        SqlExpression map(SqlExpression expression) throws Exception
        {
            return modifyExpression((SqlExpression)expression.clone());
        }

        boolean hasFailed()
        {
            return failed;
        }

        /**
         * Whether the column is, or holds, an aggregate or window function call.
         */
        boolean containsAggregate(SqlColumn column) throws Exception
        {
            AggregateFinder finder = new AggregateFinder(planner);
            finder.modifyExpression(column);
            return finder.found;
        }

        @Override
        protected boolean processStatement(SqlStatement statement) throws Exception
        {
            return true;
        }

        @Override
        protected SqlColumn modifyColumn(SqlColumn column) throws Exception
        {
            if (column instanceof SqlSubQueryColumn || column instanceof SqlWildcardColumn)
            {
                return column;
            }
            if (column instanceof SqlAnalyticFormulaColumn
                || column instanceof SqlFormulaColumn && ((SqlFormulaColumn)column).getOverClause() != null)
            {
                failed = true;
                return column;
            }
            if (isAggregate(planner, column))
            {
                String rollup = null;
                if (rollupFunctions != null)
                {
                    rollup = rollupFunctions.get(column.getColumnName().toUpperCase());
                    if (rollup == null)
                    {
                        failed = true;
                        return column;
                    }
                }
                SqlGeneralColumn read = new SqlGeneralColumn(table, innerAlias(column));
                if (rollup == null)
                {
                    return read;
                }
                SqlCollection<SqlExpression> parameters = new SqlCollection<SqlExpression>();
                parameters.add(read);
                return new SqlFormulaColumn(rollup, parameters);
            }
            if (column instanceof SqlGeneralColumn)
            {
                return new SqlGeneralColumn(table, innerAlias(column));
            }
            return super.modifyColumn(column);
        }

        /**
         * The alias the inner level selects the column under; a column it does not select yet is
         * added, under the column's own name or, for a computed one, a new hidden alias.
         */
        private String innerAlias(SqlColumn column)
        {
            for (Object item : innerColumns)
            {
                SqlColumn inner = (SqlColumn)item;
                if (sameExpression(inner, column)
                    || column instanceof SqlGeneralColumn && column.getTable() == null
                       && SqlColumnUtils.sameName(inner.getAlias(), column.getColumnName()))
                {
                    return inner.getAlias();
                }
            }
            String alias = column instanceof SqlGeneralColumn ? column.getColumnName() : uniqueAlias(idAlphabet);
            innerColumns.add(withAlias(column, alias));
            if (!(column instanceof SqlGeneralColumn))
            {
                pseudoColumns.add(new SqlGeneralColumn(table, alias));
            }
            return alias;
        }
    }

    /**
     * Finds whether an expression calls an aggregate or a window function.
     */
    static class AggregateFinder extends SqlModifier
    {
        private final QueryPushdownPlanner planner;
        private boolean found;

        AggregateFinder(QueryPushdownPlanner planner)
        {
            this.planner = planner;
        }

        @Override
        protected boolean processStatement(SqlStatement statement) throws Exception
        {
            return true;
        }

        @Override
        protected SqlExpression modifyExpression(SqlExpression expression) throws Exception
        {
            if (expression instanceof SqlValueExpression)
            {
                return expression;
            }
            return super.modifyExpression(expression);
        }

        @Override
        protected SqlColumn modifyColumn(SqlColumn column) throws Exception
        {
            if (column instanceof SqlSubQueryColumn)
            {
                return column;
            }
            if (isAggregate(planner, column) || column instanceof SqlAnalyticFormulaColumn
                || column instanceof SqlFormulaColumn && ((SqlFormulaColumn)column).getOverClause() != null)
            {
                found = true;
                return column;
            }
            return super.modifyColumn(column);
        }
    }

    /**
     * Collects the plain columns an expression reads, outside aggregates' own names and
     * subqueries, once each.
     */
    static class PlainColumnCollector extends SqlModifier
    {
        private final SqlCollection<SqlColumn> columns = new SqlCollection<SqlColumn>();

        void collect(SqlExpression expression) throws Exception
        {
            if (expression != null)
            {
                modifyExpression(expression);
            }
        }

        SqlCollection<SqlColumn> getColumns()
        {
            return columns;
        }

        private static String alias(SqlTable table)
        {
            return table == null ? null : table.getAlias();
        }

        @Override
        protected boolean processStatement(SqlStatement statement) throws Exception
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
            if (column instanceof SqlGeneralColumn)
            {
                for (SqlColumn known : columns)
                {
                    if (sameExpression(known, column)
                        && SqlColumnUtils.equalsIgnoreCaseNullSafe(alias(known.getTable()), alias(column.getTable())))
                    {
                        return column;
                    }
                }
                columns.add(new SqlGeneralColumn(column.getTable(), column.getColumnName()));
                return column;
            }
            return super.modifyColumn(column);
        }
    }
}
