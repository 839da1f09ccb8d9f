/*
 * Static helpers for comparing object names and for rejecting queries that use analytic
 * dimensions. Name comparisons treat null as lower than any string. The analytic check resolves a
 * column's table and reads its metadata through the connection settings. When the column's
 * other:analyticDimension extra info parses as true, it throws an error naming the clause, the
 * column and the qualified table.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.DriverException;
import cdata.sql.ErrorRecord;
import cdata.sql.ErrorSource;
import cdata.sql.OperationRank;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlColumn;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

/**
 * Helper methods to handle object names.
 *
 */
public class NameUtils {

	/**
	 * Null sorts first: (null, "a") gives -1, ("a", null) gives 1, and two nulls give 0. Otherwise
	 * case is ignored, so "ABC" equals "abc".
	 */
	public static int compareIgnoreCase(String s1, String s2) {

		if (s1 == null)
			return s2 == null ? 0 : -1;

		return s2 == null ? 1 : String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
	}

	/**
	 * Same null ordering, but compareTo orders by char value, so "B" sorts before "a".
	 */
	public static int compareCaseSensitive(String s1, String s2) {

		if (s1 == null)
			return s2 == null ? 0 : -1;

		return s2 == null ? 1 : s1.compareTo(s2);
	}

	public static boolean equalsIgnoreCaseNullSafe(String s1, String s2) {
		return compareIgnoreCase(s1, s2) == 0;
	}

	public static boolean isNullOrEmpty(String input) {
		return (null == input || 0 == input.length());
	}

	// The names SqlColumnUtils' callers use for the tests above.

	public static boolean equalsIgnoreCase(String s1, String s2) {
		return equalsIgnoreCaseNullSafe(s1, s2);
	}

	public static boolean sameName(String s1, String s2) {
		return equalsIgnoreCaseNullSafe(s1, s2);
	}

	public static boolean isEmpty(String input) {
		return isNullOrEmpty(input);
	}

	/**
	 * Expects a non-null table; nested query and nested join tables do not count as real.
	 */
	public static boolean isRealTable(SqlTable table) {
		return !table.isNestedQueryTable()
			&& !table.isNestedJoinTable();
	}

	public static boolean containsIgnoreCase(String[] array, String value) {
		return containsValue(array, value, true);
	}

	/**
	 * A null array or value gives false. Null elements never match, because value is non-null by
	 * then.
	 */
	public static boolean containsValue(String[] array, String value, boolean ignoreCase) {

		if (array == null || value == null)
			return false;

		for (String element: array) {
			if (
				(ignoreCase && equalsIgnoreCaseNullSafe(element, value))
				|| (!ignoreCase && element != null && element.equals(value)))
				return true;
		}

		return false;
	}


	/**
	 * Either the IsPseudoColumn or the IsVirtualPseudoColumn extra info equal to "true", in any
	 * case, marks a pseudo column; a null ColumnInfo does not.
	 */
	public static boolean isPseudoColumn(ColumnInfo columnInfo) {
		return columnInfo != null
			&& (equalsIgnoreCaseNullSafe(columnInfo.getExtraInfo("IsPseudoColumn"), "true")
				|| equalsIgnoreCaseNullSafe(
					columnInfo.getExtraInfo(virtualPseudoColumnKey),
					"true"));
	}

	public final static String virtualPseudoColumnKey = "IsVirtualPseudoColumn";

	/**
	 * Uses the column's own table, falling back to the statement's table for unqualified columns,
	 * then throws the analytic dimension error for the given rank.
	 */
	public static void checkAnalyticDimension(
		SqlColumn column,
		QueryPushdownPlanner planner,
		OperationRank rank) throws Exception {

		SqlStatement statement = planner.getStatement2();
		SqlTable table = column.getTable() == null ?
			statement.getTable() : column.getTable();

		if (isAnalyticDimension(column.getColumnName(), table, planner.getConnection()))
			throw analyticDimensionError(table, column, rank);
	}

	/**
	 * Returns the name of the given operation rank.
	 *
	 */
	public static String rankName(OperationRank rank) {
		// Maps each listed constant to its own name; any other constant gives an empty string.
		switch (rank) {
			case NoTableSelectListItem:
				return "NoTableSelectListItem";
			case None:
				return "None";
			case Where:
				return "Where";
			case Join:
				return "Join";
			case Grouping:
				return "Grouping";
			case Having:
				return "Having";
			case OrderBy:
				return "OrderBy";
			case Limit:
				return "Limit";
			case Offset:
				return "Offset";
			case SubSelect:
				return "SubSelect";
			case Union:
				return "Union";
			case SelectListItem:
				return "SelectListItem";
			case Full:
				return "Full";
			default: return "";
		}
	}

	/**
	 * Converts the rank to its name and reports it as the clause.
	 */
	public static DriverException analyticDimensionError(
		SqlTable table,
		SqlColumn column,
		OperationRank rank) {

		return analyticDimensionClauseError(
			table,
			column,
			NameUtils.rankName(rank));
	}

	/**
	 * The column name fills both {1} and {3}, and the clause fills both {0} and {4}, so the
	 * message repeats each of them.
	 */
	public static DriverException analyticDimensionClauseError(
		SqlTable table,
		SqlColumn column,
		String clause) {

		String qualifiedTableName = tableFullName(table);

		return ErrorFactory.createException(new ErrorRecord.Builder()
			.withSource(ErrorSource.SQL)
			.withCode(393220)
			.withMessage(
				"The query cannot be supported because the {0} clause references column '{1}' in table '{2}', which is an analytic dimension not included in the SELECT projection. Evaluating this clause client-side would require adding the dimension to the projection, which changes the granularity of the result set returned by the server. To resolve this, either include '{3}' in the SELECT list or remove the {4} clause that references it.",
				clause,
				column.getColumnName(),
				qualifiedTableName,
				column.getColumnName(),
				clause)
			.build());
	}

	public static DriverException correlatedSubqueryError(
		SqlTable table,
		SqlColumn column) {

		String qualifiedTableName = tableFullName(table);

		return ErrorFactory.createException(new ErrorRecord.Builder()
			.withSource(ErrorSource.SQL)
			.withCode(393220)
			.withMessage(
				"The query cannot be supported because a correlated subquery clause references column '{0}' in table '{1}', which is an analytic dimension not included in the SELECT projection. Evaluating this clause client-side would require adding the dimension to the projection, which changes the granularity of the result set returned by the server. To resolve this, either include '{2}' in the SELECT list or remove the correlated subquery clause that references it.",
				column.getColumnName(),
				qualifiedTableName,
				column.getColumnName())
			.build());
	}

	/**
	 * Falls back to the bare table name when the builder throws.
	 */
	private static String tableFullName(SqlTable table) {
		try {
			return SqlBuilder.createBuilder().buildTableFullName(table);
		} catch (Exception e) {
			return table.getName();
		}
	}

	public static boolean isAnalyticDimension(
		String columnName,
		SqlTable table,
		ConnectionSettings connectionSettings) {

		// Null, pseudo and function-value tables are never treated as analytic dimensions.
		if (table == null
			|| table.isPseudoTable()
			|| table.isFunctionValueTable())
			return false;

		ColumnInfo column = null;

		try {
			ColumnInfo[] columns = connectionSettings.getColumns(
				table.getCatalog(),
				table.getSchema(),
				table.getName());

			if (columns == null)
				return false;

			column = new ColumnLookup(columns).find(columnName);

			if (column == null)
				return false;
		} catch (Exception e) {
			// Couldn't get columns
		}

		// A failed metadata lookup leaves column null, so the result is false rather than an
		// error. Otherwise the extra info decides, defaulting to false.
		return column != null
			&& StringUtil2.parseBoolean(
				column.getExtraInfo("other:analyticDimension"),
				false);
	}
}
