/*
 * Rewrites a single-table SELECT whose grouping is aggregate-only into nested sliced statements:
 * an inner copy of the query that computes partial aggregates and an outer query over it that
 * combines them with the rollup table. canSlice decides beforehand, from the planner's grouping,
 * join and WHERE operations, whether that shape applies. rewrite builds the nesting through
 * buildSlicedStatement and runs it a second time, ungrouped, to add one more outer level when
 * HAVING or ORDER BY is present. When grouping was pushed and the inner query keeps criteria, the
 * query definition's state store receives a marker key that isMarked later finds, and the columns
 * of those criteria are flagged as virtual pseudo columns.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.OperationRank;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlColumnMeta;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlOperationExpression;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SlicedAggregateRewriter extends AggregateRewriter
{
    /**
     * Outer aggregate used to combine each inner aggregate: inner counts are summed, inner sums
     * summed again, minima and maxima taken again; functions not listed here have no entry.
     */
    private static final Hashtable<String, String> rollupFunctions = new Hashtable<String, String>();
    /**
     * Key that rewrite puts into the query definition's state store and isMarked looks for.
     */
    private static final String STATE_KEY = "SlicedAggregate";

    
    static
    {
        rollupFunctions.put("COUNT", "SUM");
        rollupFunctions.put("SUM", "SUM");
        rollupFunctions.put("MIN", "MIN");
        rollupFunctions.put("MAX", "MAX");
    }
    
    public SlicedAggregateRewriter(final QueryPushdownPlanner queryPushdownPlanner) 
    {
        super(queryPushdownPlanner);
    }

    @Override
    public boolean supportsSlicing()
    {
    	return false;
    }

    /**
     * True only when the planner lists at least one grouping operation and every one of them is
     * AGGREGATE; an empty or null list, or any other grouping kind, gives false.
     */
    private static boolean isGroupingOnly(final QueryPushdownPlanner queryPushdownPlanner)
    {
        final List operations = queryPushdownPlanner.getOperations(OperationRank.Grouping);
        if (operations == null || operations.size() == 0)
        {
            return false;
        }
        
        for (Object operation : operations)
        {
            if (operation != GroupingOperation.AGGREGATE)
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Searches the definition's state stores for STATE_KEY, which rewrite stores only when
     * grouping was pushed and the inner query has criteria.
     */
    public static boolean isMarked(QueryContext queryCtx) 
    {
        return queryCtx.getDefinition().getStateStore().findFirstStateStoreThatContainsKey(STATE_KEY) != null;
    }

    /**
     * Slicing needs aggregate-only grouping and no joins, and each WHERE operation must either
     * have a SlicingTip in the execution tips or be a subquery that is the right side of a
     * criteria whose left side is an expression list; a single other WHERE operation makes the
     * answer false.
     */
    public static boolean canSlice(final QueryPushdownPlanner queryPushdownPlanner)
    {
        if (!isGroupingOnly(queryPushdownPlanner))
        {
            return false;
        }
        
        List joins = queryPushdownPlanner.getOperations(OperationRank.Join);
        if (joins != null && joins.size() > 0)
        {
        	return false;
        }
        
        Hashtable tips = queryPushdownPlanner.getExecutionTips();
        boolean tipsAvailable = (tips != null && tips.size() > 0);
        SqlStatement statement = queryPushdownPlanner.getStatement2();
        // With no WHERE operations the loop does not run and slicing is allowed.
        for (Object operation : queryPushdownPlanner.getOperations(OperationRank.Where))
        {
            Object hint = null;
            if (tipsAvailable)
            {
                // find the tip registered for the criteria whose right side is this operation
                Iterator iterator = tips.keySet().iterator();
                while (iterator.hasNext())
                {
                    Object key = iterator.next();
                    // Keys are matched by identity of the criteria's right side, and only the
                    // first matching key's tip is used.
                    if (key instanceof SqlCriteria &&
                    	((SqlCriteria)key).getRight() == operation)
                    {
                        hint = tips.get(key);
                        break;
                    }
                }
            }
            
            if (hint instanceof SlicingTip)
            {
                continue;
            }
            if (operation instanceof SqlSubQueryExpression)
            {
                SqlCriteria criteria = findCriteriaWithRight(statement.getCriteria(), (SqlExpression)operation);
                if (criteria != null &&
                	criteria.getLeft() instanceof SqlExpressionList)
                {
                    continue;
                }
            }
            return false;
        }
        
        return true;
    }

    /**
     * Depth-first search through the condition tree, left branch before right, returning the first
     * criteria whose right operand is the very object expression2 (identity, not equality); a node
     * that is neither a condition nor a criteria ends its branch with null.
     */
    private static SqlCriteria findCriteriaWithRight(SqlExpression expression, SqlExpression expression2)
    {
        if (expression instanceof SqlCondition)
        { 
            SqlCondition condition = (SqlCondition)expression;
            SqlCriteria criteria = findCriteriaWithRight(condition.getLeft(), expression2);
            if (criteria != null)
            {
                return criteria;
            }
            return findCriteriaWithRight(condition.getRight(), expression2);
        }
        else
        { 
            if (expression instanceof SqlCriteria)
            { 
                SqlCriteria criteria2 = (SqlCriteria)expression;
                if (criteria2.getRight() == expression2)
                {
                    return criteria2;
                }
            }
            return null;
        }
    }

    /**
     * Flags the columns on both sides of the top-level condition or criteria; a null node or any
     * other node type is left unchanged.
     */
    private static void markVirtualColumns(SqlConditionNode left)
    {
        if (left == null)
        { 
            return;
        }
        if (left instanceof SqlCondition)
        { 
            SqlCondition sqlCondition = (SqlCondition)left;
            markVirtualColumn(sqlCondition.getLeft());
            markVirtualColumn(sqlCondition.getRight());
            return;
        }
        if (left instanceof SqlCriteria)
        { 
            SqlCriteria sqlCriteria = (SqlCriteria)left;
            markVirtualColumn(sqlCriteria.getLeft());
            markVirtualColumn(sqlCriteria.getRight());
        }
    }

    /**
     * Walks operations, conditions, criteria and expression lists and, for each general column
     * found, replaces its info with a copy that carries IsVirtualPseudoColumn set to "true"; a
     * column without metadata or info gets new ones built from its name and alias first, and other
     * expression kinds, such as subqueries, are not entered.
     */
    private static void markVirtualColumn(SqlExpression expression)
    {
        if (expression == null)
        {
            return;
        }
        
        SqlExpression[] exprList;
        if (expression instanceof SqlGeneralColumn)
        { 
            SqlGeneralColumn defaultColumn = (SqlGeneralColumn)expression;
            SqlColumnMeta sqlColumnMeta = defaultColumn.getMetadata();
            if (sqlColumnMeta == null)
            {
                sqlColumnMeta = new SqlColumnMeta(null);
            }
            ColumnInfo info = sqlColumnMeta.getInfo();
            if (info == null)
            {
                info = new ColumnInfo(defaultColumn.getColumnName(), defaultColumn.getAlias());
            }
            Hashtable hashtable = new Hashtable();
            hashtable.put("IsVirtualPseudoColumn", "true");
            sqlColumnMeta.setInfo(ColumnInfo.createFrom(info, hashtable));
            // Setting the metadata back is what attaches a newly created SqlColumnMeta to the
            // column.
            defaultColumn.setMetadata(sqlColumnMeta);
        } 
        else if (expression instanceof SqlCondition)
        { 
            SqlCondition sqlCondition = (SqlCondition)expression;
            markVirtualColumn(sqlCondition.getLeft());
            markVirtualColumn(sqlCondition.getRight());
        } 
        else if (expression instanceof SqlCriteria)
        { 
        	SqlCriteria sqlCriteria = (SqlCriteria)expression;
            markVirtualColumn(sqlCriteria.getLeft());
            markVirtualColumn(sqlCriteria.getRight());
        } 
        else if (expression instanceof SqlOperationExpression)
        { 
        	SqlOperationExpression sqlOperationExpression = (SqlOperationExpression)expression;
            markVirtualColumn(sqlOperationExpression.getLeft());
            markVirtualColumn(sqlOperationExpression.getRight());
        } 
        else if (expression instanceof SqlExpressionList)
        { 
            final SqlExpressionList sqlExpressionList = (SqlExpressionList)expression;
            exprList = sqlExpressionList.getExprList();
            for (int length = exprList.length, i = 0; i < length; ++i)
            {
                markVirtualColumn(exprList[i]);
            }
        }
    }

    /**
     * Splits statement into an outer statement reading from a derived table that wraps an inner
     * copy; grouped decides whether columns, ORDER BY and HAVING are mapped with rollupFunctions
     * and whether GROUP BY is rebuilt, and a false result from mapColumns makes the method return
     * null.
     */
    private static SlicedSelectStatement buildSlicedStatement(final QueryPushdownPlanner planner, final QueryDefinition queryDefinition, 
    	    								SqlSelectStatement statement, final boolean grouped, final boolean rollUp,
    	    								final boolean includeWhere) throws Exception
    {
        // Read before the copies are altered so it can be mapped onto the outer level at the end.
        SqlConditionNode havingClause = statement.getHavingClause();
        SlicedSelectStatement outer = new SlicedSelectStatement(statement, false, SlicedSelectStatement.Evaluation.Immediate);
        // Evaluation is None only when rollUp is true and includeWhere is false; every other
        // combination gives Immediate, so rewrite's first pass uses None exactly when grouping was
        // not pushed, and its second pass uses Immediate.
        SlicedSelectStatement inner = new SlicedSelectStatement(statement, includeWhere,
                includeWhere ? SlicedSelectStatement.Evaluation.Immediate
                        : rollUp ? SlicedSelectStatement.Evaluation.None : SlicedSelectStatement.Evaluation.Immediate);
        // Limit, offset and HAVING are cleared on the inner copy, while the outer copy loses its
        // criteria and HAVING here and keeps its limit and offset.
        inner.setLimitExpr(null);
        inner.setOffsetExpr(null);
        inner.setHavingClause(null);
        outer.setCriteria(null);
        outer.setHavingClause(null);
        String name = statement.getTableName();
        String alias = statement.getTable().getAlias();
        // The derived table carries the original table name and alias and wraps the inner query.
        SqlTable table = SqlTable.createBuilder(name).setQuery(inner).setAlias(alias).build();
        outer.setTable(table);
        SqlCollection innerOriginalColumns = inner.getColumns();
        SqlCollection outerColumns = new SqlCollection();
        outer.setColumns(outerColumns);
        SqlCollection innerColumns = new SqlCollection();
        inner.setColumns(innerColumns);
        // The two new empty collections are handed to mapColumns together with the inner copy's
        // original select list and the outer pseudo-column list.
        if (!mapColumns(queryDefinition, planner, innerOriginalColumns, table, outerColumns, innerColumns, 
        		   grouped ? rollupFunctions : null, outer.getPseudoColumns())) 
        {
            return null;
        }
        
        SqlCollection orderByClause = OrderByMapper.mapOrderBy(false, planner, queryDefinition, inner.getOrderBy(), 
        									table, outerColumns, innerColumns, 
        									grouped ? rollupFunctions : null, outer.getPseudoColumns());
        outer.setOrderBy(orderByClause);
        // For each GROUP BY column with no inner select column aliased by its name, the column is
        // cloned into the inner list unless the inner list selects *, and the outer groups on a
        // new column named by its alias; matched columns and non-column expressions are kept
        // unchanged.
        if (grouped)
        {
            SqlCollection groupByClause = inner.getGroupBy();
            SqlCollection newGroupBy = new SqlCollection();
            for (SqlExpression expr : (SqlCollection<SqlExpression>) groupByClause)
            {
                if (!(expr instanceof SqlColumn))
                {
                    newGroupBy.add(expr);
                    continue;
                }
                
            	boolean found = false;
            	boolean starFound = false;
                SqlColumn column = (SqlColumn)expr;
                Iterator columnIterator = innerColumns.iterator();
                while (columnIterator.hasNext())
                {
                    SqlColumn innerColumn = (SqlColumn)columnIterator.next();
                    // The loop runs on after a match so that the star check covers the whole inner
                    // list.
                    if (found == false && SqlColumnUtils.sameName(innerColumn.getAlias(), column.getColumnName()))
                    {
                        found = true;
                    }
                    if (starFound == false && SqlColumnUtils.sameName(innerColumn.getColumnName(), "*"))
                    {
                        starFound = true;
                    }
                }
                
                if (found == false)
                {
                    // the inner query must still select the grouped column
                    if (starFound == false) 
                    {
                        innerColumns.add((SqlColumn)column.clone());
                    }
                    SqlGeneralColumn newColumn = new SqlGeneralColumn(column.getAlias());
                    newGroupBy.add(newColumn);
                }
                else
                {
                    newGroupBy.add(column);
                }
            }
            outer.setGroupByClause(newGroupBy, inner.getEachGroupBy());
        }
        else
        {
            // An ungrouped pass gives the outer level an empty GROUP BY.
            outer.setGroupByClause(new SqlCollection(), false);
        }
        
        if (havingClause == null)
        {
            return outer;
        }
        
        SqlConditionNode having2 = HavingClauseMapper.mapHaving(queryDefinition, planner, havingClause, table, outerColumns, innerColumns, 
                								 grouped ? rollupFunctions : null, outer.getPseudoColumns());
        // In a grouped pass the mapped condition becomes the outer HAVING; in an ungrouped pass it
        // becomes the outer WHERE over rows the inner level has already grouped.
        if (grouped)
        {
            outer.setHavingClause(having2);
        }
        else
        {
            outer.setCriteria(having2);
        }
       
        return outer;
    }

    /**
     * Returns null, leaving the statement as it is, for a non-SELECT statement, an already sliced
     * statement, more than one table, no table or a join; a statement whose grouping is not
     * aggregate-only goes to the base rewriter instead.
     */
    @Override
    protected SqlQueryStatement rewrite(final QueryPushdownPlanner planner, final QueryDefinition queryDefinition) throws Exception
    {
        SqlStatement sqlStatement = planner.getStatement2();
        if (!(sqlStatement instanceof SqlSelectStatement))
        {
            return null;
        }
        
        // A statement that is already a SlicedSelectStatement is not wrapped again.
        if (sqlStatement instanceof SlicedSelectStatement)
        {
            return null;
        }
        
        if (!isGroupingOnly(planner))
        {
            return super.rewrite(planner, queryDefinition);
        }
        
        boolean isGroupingPushed = planner.getGroupingPushed();
        SqlCollection tables = ((SqlSelectStatement)sqlStatement).getTables();
        SqlTable table = (tables.size() > 0) ? (SqlTable)tables.get(0) : null;
        if (tables.size() > 1 || 
            table == null || 
            table.hasJoin())
        {
            return null;
        }
        
        // First pass: grouped with rollup, and the inner copy keeps WHERE only when grouping was
        // pushed.
        SlicedSelectStatement sqlqueryTransform = buildSlicedStatement(planner, queryDefinition, 
        											 (SqlSelectStatement)sqlStatement, 
        											 true, true, isGroupingPushed);
        if (sqlqueryTransform == null)
        {
            return null;
        }

        // Second pass wraps the sliced statement once more without grouping, so HAVING and ORDER
        // BY are mapped onto a level above the rolled-up rows.
        if (((SqlSelectStatement)sqlStatement).getHavingClause() != null || 
            ((SqlSelectStatement)sqlStatement).getOrderBy().size() > 0)
        {
        	sqlqueryTransform = buildSlicedStatement(planner, queryDefinition, sqlqueryTransform, 
        										     false, false, false);
            if (sqlqueryTransform == null)
            {
                return null;
            }
        }
        
        // Only pseudo columns whose alias starts with "HPC0123456789" stay on the returned
        // statement; the list is cleared and refilled in place.
        SqlCollection columns = new SqlCollection();
        Iterator iterator = sqlqueryTransform.getPseudoColumns().iterator();
        while (iterator.hasNext())
        {
            SqlColumn column = (SqlColumn)iterator.next();
            if (column.getAlias() != null && 
                column.getAlias().startsWith("HPC0123456789"))
            {
                columns.add(column);
            }
        }
        
        sqlqueryTransform.getPseudoColumns().clear();
        sqlqueryTransform.getPseudoColumns().addAll(columns);
        if (isGroupingPushed)
        {
        	// The criteria come from the query of the outer statement's derived table, checked for
        	// null at each step.
        	SqlConditionNode criteria2 =
               	(sqlqueryTransform.getTable() != null && sqlqueryTransform.getTable().getQuery() != null) 
               	 ? sqlqueryTransform.getTable().getQuery().getCriteria() : null;
            if (criteria2 != null)
            {
                queryDefinition.getStateStore().put(STATE_KEY, true);
                markVirtualColumns(criteria2);
            }
        }
        return sqlqueryTransform;
    }

    /**
     * The binder's form: asks the planner of the query context; a context without a planner
     * cannot slice.
     */
    public static boolean canSlice(final QueryContext queryContext)
    {
        QueryPushdownPlanner planner = queryContext.getQueryPlanner();
        return planner != null && canSlice(planner);
    }
}
