package CalvoRio;

import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlTable;

/**
 * A per-table select rewritten to read a mapped table: setSource copies the pushed select, and the
 * subclass names the table it reads instead, keeping the source table's alias so the columns
 * still resolve.
 */
public abstract class MappedQueryStatement extends SqlSelectStatement {
	protected MappedQueryStatement() {
		super(null);
	}

	public void setSource(SqlQueryStatement source) {
		copyFrom(source);
		SqlTable table = getTable();
		setTable(mappedTable(table == null ? null : table.getAlias()));
	}

	/**
	 * The table read instead of the source table, under the given alias.
	 */
	protected abstract SqlTable mappedTable(String alias);
}
