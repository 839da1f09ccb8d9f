/*
 * Base for query rewrite rules, one of which create picks from the context's pushdown level. Each
 * subclass builds a mock statement in createStatement, which getStatement calls lazily and caches
 * per rule instance. Static helpers serve the subclasses: function resolution through the
 * connection, wrapping a select in an outer SELECT * with a limit, collecting the columns that can
 * be pushed down, and generating aliases from a shared counter.
 */
package CalvoRio;

import cdata.sql.ErrorSource;
import cdata.sql.IFunction;
import cdata.sql.IFunctionResolver;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionNot;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlTable;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlWildcardColumn;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public abstract class SqlRewriteRule {

	private final QueryPushdownPlanner context;
	
	/**
	 * Built on the first getStatement call and reused afterwards.
	 */
	private SqlQueryStatement cachedStatement;
	private static int aliasCounter = 1000;
	
	public SqlRewriteRule(QueryPushdownPlanner context) {
		this.context = context;
	}
	
	public SqlQueryStatement getStatement(QueryDefinition definition) throws Exception {
		// A null result is not cached, so createStatement runs again on the next request.
		if (cachedStatement == null) {
			cachedStatement = buildStatement(definition);
		}
		return cachedStatement;
	}
	
	private SqlQueryStatement buildStatement(QueryDefinition definition) throws Exception {
		SqlQueryStatement statement = createStatement(context, definition);
		if (statement != null) {
			ExecModel.getTracer(definition).log(LogMessage.create("Mocking statement created by " + this + " : " + statement),  TraceLevel.COMMENTS);
		}
		return statement;
	}
	
	protected abstract SqlQueryStatement createStatement(QueryPushdownPlanner context, QueryDefinition definition) throws Exception;
	
	
	
	/**
	 * Defaults to false; subclasses that can mock override it.
	 */
	public boolean canMock() {
		return false;
	}
	
	protected static IFunction resolveFunction2(
			SqlFormulaColumn column, QueryPushdownPlanner context) throws Exception {
		return getFunctionResolver2(context).resolveFunction(column, false);
	}
	
	/**
	 * Resolution goes through the connection's resolver for the context's current statement.
	 */
	protected static IFunctionResolver getFunctionResolver2(QueryPushdownPlanner context) {
		SqlStatement statement = context.getStatement2();
		return context.getConnection().getFunctionResolver(statement);
	}
	
	

	
    static SqlSelectStatement wrapInSubquery(SqlSelectStatement stmt, String alias, SqlExpression limitExpr)
	{
	    
	    return wrapInSubqueryWith(stmt, alias, limitExpr, new SqlCollection<SqlColumn>());
	}
	
    /**
     * Produces SELECT alias.*, extras FROM (stmt) alias with limitExpr applied. The wildcard is
     * inserted at index 0 of the caller's own collection, which then becomes the column list, so
     * extras [x] become [alias.*, x].
     */
    static SqlSelectStatement wrapInSubqueryWith(SqlSelectStatement stmt, String alias, SqlExpression limitExpr, SqlCollection<SqlColumn> additionalParameters)
	{
	    SqlTable nestedTable = SqlTable.createNestedQueryBuilder(stmt).setAlias(alias).build();
	    // The wildcard refers to a clone of the nested table, so the column list and the FROM
	    // clause hold separate table objects.
	    additionalParameters.add(0, new SqlWildcardColumn((SqlTable) nestedTable.clone()));
	    SqlSelectStatement nestedStmt = new SqlSelectStatement(stmt.getDialectProcessor());
	    nestedStmt.setColumns(additionalParameters);		
	    nestedStmt.setTable(nestedTable);
	    nestedStmt.setLimitExpr(limitExpr);
	    
	    return nestedStmt;
	}
	
    // Collects the columns that can be pushed down; returns whether expr itself was collected.
    static boolean collectColumns(SqlExpression expr, List<Object> skipList,SqlCollection<SqlColumn> collector, QueryPushdownPlanner context, boolean unsafe) throws Exception
	{
		// Literals and subqueries are never collected and report false.
		if (expr instanceof SqlValueExpression || expr instanceof SqlSubQueryExpression)
		{
			return false;
		}
	
		boolean canContinue = true;

		// In unsafe mode, an expression nested with any skip-list entry cannot be collected
		// itself.
		if (unsafe && null!=skipList)
		{
			for(Iterator it = skipList.iterator();it.hasNext();)
			{
				if(QueryPushdownPlanner.nestingOf(expr, it.next())!=QueryPushdownPlanner.NestingLevel.NotNested)
				{
					canContinue=false;
					break;

				}
			}
		}

		if (expr instanceof SqlFormulaColumn)
		{
			IFunction function = resolveFunction2((SqlFormulaColumn) expr, context);
			// An unresolved function aborts the whole walk with an error. A resolved function that
			// is not server-side cannot be pushed down itself, but its parameters are still
			// examined.
			if (function == null)
				throw ExceptionFactory.create(ErrorSource.SQL, 
					"The function '{0}' is not supported.", 
					new Object[] { ((SqlFormulaColumn)expr).getColumnName() });
			else
			if (!function.isServerSideFunction())
			{
				canContinue = false;
			}
		}

		// Take a = F(b) with F client-side and unsafe false. a is added, F(b) fails, and b is
		// rechecked with unsafe true, giving [a, b] when b is clear of the skip list.
		if (canContinue && expr instanceof SqlColumn)
		{
			SqlColumn col = (SqlColumn) expr;
			collector.add(col);
			return true;
		}
		else
		{
			// Children are checked against the skip list only when this node could not be
			// collected.
			if (expr instanceof SqlFormulaColumn)
			{
				SqlFormulaColumn f = (SqlFormulaColumn) expr;
				for (SqlExpression next : f.getParameters())
				{
					collectColumns(next, skipList,collector, context, !canContinue);
				}
			}
			else if (expr instanceof SqlCondition)
			{
				SqlCondition f = (SqlCondition) expr;
				collectColumns(f.getLeft(), skipList,collector, context, !canContinue);
				collectColumns(f.getRight(), skipList,collector, context, !canContinue);
			}
			else if (expr instanceof SqlCriteria)
			{
				SqlCriteria f = (SqlCriteria) expr;
				collectColumns(f.getLeft(), skipList,collector, context, !canContinue);
				collectColumns(f.getRight(), skipList,collector, context, !canContinue);
			}
			else if (expr instanceof SqlConditionNot)
			{
				SqlConditionNot f = (SqlConditionNot) expr;
				collectColumns(f.getCondition(), skipList,collector, context, !canContinue);
			}
			else if (expr instanceof SqlExpressionList)
			{
				for (SqlExpression next : ((SqlExpressionList)expr).getExprList())
				{
					collectColumns(next, skipList,collector, context, !canContinue);
				}
			}

			// For a node that is not a column, such as a condition, true means it passed the
			// checks, not that it was added.
			return canContinue;
		}
	}

	
	/**
	 * Creates a rewrite rule for the pushdown type specified in the query.
	 * 
	 * @param context the statement context to create the rule for
	 * @return rewrite rule
	 */
	public static SqlRewriteRule create(QueryPushdownPlanner context) {
		// Each pushdown level maps to exactly one rule class; any level not listed falls back to
		// DefaultRule.
		switch (context.getPushdownLevel()) {
		
		case NoTableSelectListItem:
			return new NoTableSelectListItemRule(context);
		case Where:
			return new WhereRule(context);
		case Join:
			return new JoinRule(context);
		case Grouping:
			return new SlicedAggregateRewriter(context);
		case Having:
			return new HavingRule(context);
		case OrderBy:
			return new OrderByRule(context);
		case Offset:
			return new OffsetRule(context);
		case Limit:
			return new LimitRule(context);
		case SubSelect:
			return new SubSelectRule(context);
		case Union:
			return new BaseSqlAdapter(context);
		case SelectListItem:
			return new AliasReplacingRewriter(context);
		case Full:
			return new FullRule(context);
		}

		return new DefaultRule(context);
	}
	
	/**
	 * One static counter serves all rules. uniqueAlias("t") returns "t1000", then "t1001", until
	 * resetAliasCounter sets it back to 1000, after which names repeat.
	 */
	public static String uniqueAlias(String alias) {
		return alias + aliasCounter++;
	}
	
	public static void resetAliasCounter() {
		aliasCounter = 1000;
	}

	public static final String idAlphabet = "HPC0123456789";

	
	/**
	 * Inner class, so each map belongs to an enclosing rule instance.
	 */
	public class ExpressionColumnMap {
		
		private Hashtable<SqlExpression, SqlCollection<SqlColumn>> cache = new Hashtable<SqlExpression, SqlCollection<SqlColumn>>();
		
		public void put(SqlExpression expression, SqlCollection<SqlColumn> column) {
			cache.put(expression, column);
		}
		
		public SqlCollection<SqlColumn> get(SqlColumn column ) {
			// Lookup uses the key's equals and hashCode, and an absent column yields null.
			// Hashtable rejects null keys and values, so put with null throws.
			return cache.containsKey(column) ? cache.get(column) : null;
		}
		
		
	}
}
