package CalvoRio;

import cdata.sql.SqlTableValues;

/**
 * A mapping that reads a source table from a table-valued function.
 */
public class MappedFunctionEntry extends MappedEntry {
	private final SqlTableValues function;

	public MappedFunctionEntry(SqlTableValues function, boolean enabled) {
		super(null, enabled);
		this.function = function;
	}

	public SqlTableValues getFunction() {
		return function;
	}
}
