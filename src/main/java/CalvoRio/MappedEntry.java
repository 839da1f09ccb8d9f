package CalvoRio;

import cdata.sql.SqlTable;

/**
 * A table mapping of a query: the table a source table is read from instead. A disabled mapping
 * is ignored.
 */
public class MappedEntry {
	private final SqlTable target;
	private final boolean enabled;

	public MappedEntry(SqlTable target, boolean enabled) {
		this.target = target;
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public SqlTable getTarget() {
		return target;
	}
}
