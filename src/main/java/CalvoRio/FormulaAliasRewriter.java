/*
 * Gives generated aliases c1, c2 and so on to formula, analytic formula and IS DISTINCT FROM
 * select items that lack an alias, after the statement's own parts are visited. Each such item is
 * rebuilt with the same name and operands plus the new alias. Aliased items and all other columns
 * pass through unchanged, in their original order. Union sides are processed separately, so each
 * side numbers from c1.
 */
package CalvoRio;

import cdata.sql.IDataMetadata;
import cdata.sql.SqlAnalyticFormulaColumn;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlDistinctFromColumn;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;

import java.util.List;

/**
 * A rewriter that provides names for formula columns that lack names.
 *
 */
final class FormulaAliasRewriter extends SqlRewriter {
	public FormulaAliasRewriter(SqlRewriter nextRewriter, List<Exception> errors) {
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

		new SelectStatementRewriter(this, errors, metadata, context).visitStatement(statement);

		SqlSelectStatement select = (SqlSelectStatement)statement;

		SqlCollection<SqlColumn> newColumns = new SqlCollection<SqlColumn>();
		// Counts only rebuilt columns. For items x, f1, g AS u, f2, where f1 and f2 are unaliased
		// formulas, f1 gets c1 and f2 gets c2; u and x use no number.
		int aliasIndex = 0;

		for (SqlColumn existingColumn: select.getColumns()) {
			if (existingColumn.hasAlias()) {
				newColumns.add(existingColumn);
				continue;
			}

			// The rebuild keeps the over clause and null policy, and passes true for a flag the
			// plain formula constructor does not take.
			if (existingColumn instanceof SqlAnalyticFormulaColumn) {
				aliasIndex++;

				newColumns.add(new SqlAnalyticFormulaColumn(
					existingColumn.getColumnName(),
					formulaAlias(aliasIndex),
					((SqlAnalyticFormulaColumn)existingColumn).getParameters(),
					true,
					((SqlAnalyticFormulaColumn)existingColumn).getOverClause(),
					((SqlAnalyticFormulaColumn)existingColumn).getNullPolicy()));

				continue;
			}

			if (existingColumn instanceof SqlFormulaColumn) {

				aliasIndex++;

				newColumns.add(new SqlFormulaColumn(
					existingColumn.getColumnName(),
					formulaAlias(aliasIndex),
					((SqlFormulaColumn)existingColumn).getParameters(),
					((SqlFormulaColumn)existingColumn).getOverClause()));

				continue;
			}

			if (existingColumn instanceof SqlDistinctFromColumn) {

				aliasIndex++;

				SqlDistinctFromColumn distinctFrom = (SqlDistinctFromColumn)existingColumn;
				newColumns.add(new SqlDistinctFromColumn(
					existingColumn.getColumnName(),
					formulaAlias(aliasIndex),
					distinctFrom.getLeft(),
					distinctFrom.getRight(),
					distinctFrom.isNotDistinct()));

				continue;
			}

			newColumns.add(existingColumn);
		}

		// When nothing was renamed, the original column collection stays on the statement.
		if (aliasIndex > 0)
			select.setColumns(newColumns);
	}

	private static String formulaAlias(int index) {
		return "c" + index;
	}
}
