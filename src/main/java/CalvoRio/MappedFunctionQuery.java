package CalvoRio;

import cdata.sql.SqlTable;
import cdata.sql.SqlTableValues;

/**
 * A mapped select that reads a table-valued function in place of the source table.
 */
public class MappedFunctionQuery extends MappedQueryStatement {
	private final SqlTableValues function;
	private final SqlTable table;

	public MappedFunctionQuery(SqlTableValues function, SqlTable table) {
		this.function = function;
		this.table = table;
	}

	@Override
	protected SqlTable mappedTable(String alias) {
		return SqlTable.createBuilder(table.getCatalog(), table.getSchema(), function.getName()).setAlias(alias)
				.setTableValueFunction(function).build();
	}
}
