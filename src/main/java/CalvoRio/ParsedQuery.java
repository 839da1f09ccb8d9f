package CalvoRio;

import cdata.sql.SqlParser;

/**
 * The per-table queries made for one source table of a decomposed query: one parser for a plain
 * table, several when the parts are fetched separately and joined by the engine. It also tells
 * whether only pushed-down columns are read, whether only metadata is wanted and whether the
 * query goes to the source as written.
 */
public class ParsedQuery {
	private final SqlParser[] parsers;
	private final boolean onlyPushDownColumns;
	private final boolean schemaOnly;
	private final boolean passThrough;

	public ParsedQuery(SqlParser[] parsers, boolean onlyPushDownColumns, boolean schemaOnly, boolean passThrough) {
		this.parsers = parsers;
		this.onlyPushDownColumns = onlyPushDownColumns;
		this.schemaOnly = schemaOnly;
		this.passThrough = passThrough;
	}

	public SqlParser[] getParsers() {
		return parsers;
	}

	public boolean hasOnlyPushDownColumns() {
		return onlyPushDownColumns;
	}

	public boolean isSchemaOnly() {
		return schemaOnly;
	}

	public boolean isPassThrough() {
		return passThrough;
	}
}
