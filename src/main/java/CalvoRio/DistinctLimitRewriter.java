/*
 * Moves a DISTINCT query that has a limit into a nested query, so duplicates are removed before
 * the limit applies. The clone keeps the columns, filters, grouping and DISTINCT but drops limit,
 * offset and ordering. The outer query becomes SELECT * over that clone and keeps those three.
 * Each side of a union is handled on its own by recursion.
 */
package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlWildcardColumn;

import java.util.List;

/**
 * Rewrites DISTINCT + LIMIT queries.
 *
 */
public class DistinctLimitRewriter extends SqlRewriter {
	/**
	 * Numbers the nested-query aliases, so two rewrites by the same instance yield NESTED_QUERY1
	 * and then NESTED_QUERY2.
	 */
	private int aliasCounter = 1;

	public DistinctLimitRewriter(SqlRewriter nextRewriter, List<Exception> errors) {
		super(nextRewriter, errors);
	}

	@Override
	public void rewriteStatement(SqlStatement statement, IDataMetadata metadata, RewriteContext context) throws Exception {

		if (!(statement instanceof SqlQueryStatement))
			return;

		if (statement instanceof SqlSelectUnionStatement) {
			rewriteStatement(((SqlSelectUnionStatement)statement).getLeft(), metadata, context);
			rewriteStatement(((SqlSelectUnionStatement)statement).getRight(), metadata, context);
			return;
		}

		SqlSelectStatement select = (SqlSelectStatement)statement;

		new SelectStatementRewriter(this, errors, metadata, context).visitStatement(select);

		if (!select.isDistinct())
			return;

		// Only a query with DISTINCT and a limit other than -1 is nested.
		if (select.getLimit() == -1)
			return;

		// The DISTINCT query moves into a nested query without its limit, offset
		// and ordering; the outer query selects all of its columns.
		SqlSelectStatement innerSelect = (SqlSelectStatement)select.clone();

		innerSelect.setLimitExpr(null);
		innerSelect.setOffsetExpr(null);
		innerSelect.setOffsetFetch(null);
		innerSelect.getOrderBy().clear();

		SqlCollection<SqlColumn> innerColumns = new SqlCollection<SqlColumn>();
		innerColumns.add(new SqlWildcardColumn());

		select.setColumns(innerColumns);
		select.setTable(
			SqlTable.createNestedQueryBuilder(innerSelect)
			.setAlias("NESTED_QUERY" + aliasCounter++)
			.build());
		select.setDistinct(false);

		// These clauses now live in the clone, so clearing them keeps the outer query from
		// applying them a second time to the nested result.
		select.setCriteria(null);
		select.setHavingClause(null);
		select.setWithClause(null);
		select.getGroupBy().clear();
		select.setGroupByClause(select.getGroupBy(), false);
	}
}
