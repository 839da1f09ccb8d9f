package CalvoRio;

import cdata.sql.SqlTable;

/**
 * The table-valued functions the engine answers by itself, from their constant arguments alone,
 * without a query to any source: GENERATE_SERIES(start, stop[, step]).
 */
public class BuiltInFunctions {
	public static final String GENERATE_SERIES = "GENERATE_SERIES";

	/**
	 * True when the table is a call of a built-in table-valued function (name case ignored).
	 */
	public static boolean isBuiltIn(SqlTable table) {
		return table != null && table.isFunctionValueTable()
				&& GENERATE_SERIES.equalsIgnoreCase(table.getTableValueFunction().getName());
	}
}
