/*
 * Column replacement rule that splits a formula column into the plain columns and the aggregate
 * calls nested inside it. canReplace and rewriteColumns each run a fresh AggregateAliasCollector
 * over the formula, so results never accumulate between calls. The rule applies only when at least
 * one nested aggregate is found, and the rewrite lists plain columns first, then the aggregates.
 */
package CalvoRio;

import cdata.sql.IFunction;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlModifier;
import cdata.sql.SqlStatement;
import cdata.sql.SqlSubQueryColumn;
import cdata.sql.SqlTable;
import cdata.sql.SqlValueExpression;

public class AliasReplacementRule extends ColumnReplacementRule {

	public AliasReplacementRule(QueryPushdownPlanner context) {
		super(context);
	}

	@Override
	protected boolean canReplace(QueryPushdownPlanner context, SqlFormulaColumn column) throws Exception {
		AggregateAliasCollector collector = new AggregateAliasCollector(context);
		collector.collect(column);
		return !collector.getAggregateColumns().isEmpty();
	}

	@Override
	protected SqlCollection<SqlColumn> rewriteColumns(QueryPushdownPlanner context,
			SqlTable queryTable, SqlFormulaColumn column) throws Exception {
		AggregateAliasCollector collector = new AggregateAliasCollector(context);
		collector.collect(column);
		
		SqlCollection<SqlColumn> agg = collector.getAggregateColumns();
		// Suppose the base walk descends into parameters and the top-level formula is a
		// non-aggregate over SUM(a) and b. Then the general list is [b], the aggregate list is
		// [SUM(a)], and the rewrite returns [b, SUM(a)].
		SqlCollection<SqlColumn> nonAgg = collector.getGeneralColumns();

		SqlCollection<SqlColumn> newCols = new SqlCollection<SqlColumn>();
		
		if (!nonAgg.isEmpty()) newCols.addAll(nonAgg);
		
		newCols.addAll(agg);
		
		return newCols;
	}

	@Override
	protected String[] getRuleNames() {
		return new String[] { "ReplaceAliasInOrderBy", "ReplaceAliasInHaving" };
	}

	class AggregateAliasCollector extends SqlModifier {

		private final SqlCollection<SqlColumn> aggregateColumns = new SqlCollection<SqlColumn>();
		private final SqlCollection<SqlColumn> generalColumns = new SqlCollection<SqlColumn>();
		private final QueryPushdownPlanner context;
		/**
		 * Counts visits since collect, not nesting levels. It is reset only in collect and only
		 * ever increases, so every column after the first one visited counts as nested.
		 */
		private int depth; 

		public AggregateAliasCollector(QueryPushdownPlanner context) {
			super();
			this.context = context;
		}

		public void collect(SqlFormulaColumn column) throws Exception {
			depth = 0;
			modifyColumn(column);
		}

		public SqlCollection<SqlColumn> getAggregateColumns() {
			return aggregateColumns;
		}

		public SqlCollection<SqlColumn> getGeneralColumns() {
			return generalColumns;
		}
		
		@Override
		protected boolean processStatement(SqlStatement statement) throws Exception {
			return true;
		}

		@Override
		protected SqlExpression modifyExpression(SqlExpression expression) throws Exception {
			// Value expressions are returned as they are and not walked.
			if (expression instanceof SqlValueExpression) return expression;
			return super.modifyExpression(expression);
		}

		@Override
		protected SqlColumn modifyColumn(SqlColumn column) throws Exception {
		
			++depth; 
			// Subquery columns are returned without descending, so nothing inside them is
			// collected.
			if (column instanceof SqlSubQueryColumn) return column;
			if (column instanceof SqlFormulaColumn) {
				SqlFormulaColumn formColumn = (SqlFormulaColumn) column;
				IFunction function = SqlRewriteRule.resolveFunction2(formColumn, context);
				if (function != null) {
					if (function.isAggregateFunction()) {
						// Only nested aggregates are collected, not the top-level column itself.
				 		if (depth > 1) {
				 			aggregateColumns.add(column);
				 		}
				 		// An aggregate is not walked further, so columns inside it never land in
				 		// the general list.
				 		return column; 
					}
				}
			} else if (column instanceof SqlGeneralColumn) {
				// Plain columns are collected at any depth, including the top level.
				generalColumns.add(column);
				return column; 
			}
			return super.modifyColumn(column);
		}
	}	
}
