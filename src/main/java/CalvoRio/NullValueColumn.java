/*
 * A column node over a value expression, placed in a table built from DEFAULT_NAME; setAliasTable
 * can attach another table, whose alias getAliasName then prefers over the inherited table alias.
 */
package CalvoRio;

import cdata.sql.SqlExpression;
import cdata.sql.SqlTable;
import cdata.sql.SqlValueExpression;

public class NullValueColumn extends ValueColumnBase implements TableAliasable {
	private static SqlTable DEFAULT_TABLE = SqlTable.createBuilder(DEFAULT_NAME).build();
	private SqlTable aliasTable;

	public NullValueColumn(SqlValueExpression imp, FilterNode filterNode, String impDefaultName) {
		this(imp, filterNode, impDefaultName, impDefaultName);
	}

	protected NullValueColumn(SqlExpression imp, FilterNode filterNode, String impDefaultName, String alias) {
		// The expression is passed as both of the first two arguments.
		super(imp, imp, impDefaultName, DEFAULT_TABLE, alias, DEFAULT_NAME, filterNode);
	}

	/**
	 * Copies share the source's aliasTable object; copy relies on this constructor.
	 */
	protected NullValueColumn(NullValueColumn caller) throws Exception {
		super(caller);
		aliasTable = caller.aliasTable;
	}

	@Override
	protected ColumnNode copy() throws Exception {
		return new NullValueColumn(this);
	}

	protected String getAliasName() {
		return aliasTable == null ? super.getTableAlias() : aliasTable.getAlias();
	}

	@Override
	public void setAliasTable(SqlTable alias) {
		aliasTable = alias;
	}
}
