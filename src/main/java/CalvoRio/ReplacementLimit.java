package CalvoRio;

import cdata.sql.SqlTable;

/**
 * A join limit moved from one side of a key join to the other: the table whose join columns are
 * all keys, and the table that gets the LIMIT in its place.
 */
public class ReplacementLimit {
	private final SqlTable keyTable;
	private final SqlTable limitTable;

	public ReplacementLimit(SqlTable keyTable, SqlTable limitTable) {
		this.keyTable = keyTable;
		this.limitTable = limitTable;
	}

	public SqlTable getKeyTable() {
		return keyTable;
	}

	public SqlTable getLimitTable() {
		return limitTable;
	}
}
