/*
 * Points a copied select at another table: mappedTable builds the target's catalog, schema and
 * name under the source table's alias.
 */
package CalvoRio;

import cdata.sql.SqlTable;

/**
 * A mapped select that reads another table.
 */
public class MappedTableQuery extends MappedQueryStatement {
	private final SqlTable target;

	public MappedTableQuery(SqlTable target) {
		this.target = target;
	}

	@Override
	protected SqlTable mappedTable(String alias) {
		return SqlTable.createBuilder(target.getCatalog(), target.getSchema(), target.getName()).setAlias(alias).build();
	}
}
