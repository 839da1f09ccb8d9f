/*
 * Rewrites formula columns named STDDEV_POP or STDDEV into STDEVP, and VAR_POP or VARIANCE into
 * VARP, keeping the alias and parameters. canRewrite decides which columns qualify.
 */
package CalvoRio;

import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;

// Maps the functions of each group to the group's last name.
final class StddevVarianceRewriter implements ColumnRewriter {
	private static final String[][] FUNCTION_GROUPS = new String[][] { { "STDDEV_POP", "STDDEV", "STDEVP" }, { "VAR_POP", "VARIANCE", "VARP" } };

	@Override
	public SqlExpression rewrite(SqlColumn expr) throws Exception {
		// This cast relies on canRewrite having accepted the column first; any other SqlColumn
		// type would fail here.
		SqlFormulaColumn column = (SqlFormulaColumn) expr;
		String functionName = null;
		replacement: for (int i = 0; i < FUNCTION_GROUPS.length; i++) {
			String[] group = FUNCTION_GROUPS[i];
			// The inner loop stops before the last entry, so a column already named STDEVP or VARP
			// never matches and is returned unchanged.
			for (int j = 0; j < group.length - 1; j++) {
				if (group[j].equals(expr.getColumnName())) {
					functionName = group[group.length - 1];
					break replacement;
				}
			}
		}
		if (functionName == null)
			return expr;
		if (column.hasAlias()) {
			return new SqlFormulaColumn(functionName, column.getAlias(), column.getParameters());
		} else {
			return new SqlFormulaColumn(functionName, column.getColumnName(), column.getParameters());
		}
	}

	@Override
	public boolean canRewrite(SqlColumn expr) {
		if (!(expr instanceof SqlFormulaColumn))
			return false;
		for (int i = 0; i < FUNCTION_GROUPS.length; i++) {
			String[] group = FUNCTION_GROUPS[i];
			for (int j = 0; j < group.length - 1; j++) {
				if (group[j].equals(expr.getColumnName()))
					return true;
			}
		}
		return false;
	}
}
