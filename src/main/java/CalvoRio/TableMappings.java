package CalvoRio;

import cdata.sql.IResultSet;
import cdata.sql.ISqlCloneable;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlTable;

import java.util.IdentityHashMap;

/**
 * The table mappings of a query definition: for a table of the query (the object itself, not
 * its name), the entry that says what it is read from instead. A definition made under another
 * sees the mappings of the one it was made under as well.
 */
public class TableMappings {
	private final TableMappings parent;
	private final IdentityHashMap<ISqlCloneable, MappedEntry> entries = new IdentityHashMap<ISqlCloneable, MappedEntry>();

	public TableMappings(TableMappings parent) {
		this.parent = parent;
	}

	/**
	 * The entry of the table here or in a parent; null when it is not mapped.
	 */
	public MappedEntry lookup(ISqlCloneable table) {
		MappedEntry entry = entries.get(table);
		if (entry == null && parent != null) {
			return parent.lookup(table);
		}
		return entry;
	}

	/**
	 * Maps the table; a null entry removes its mapping here.
	 */
	public void put(ISqlCloneable table, MappedEntry entry) {
		if (entry == null) {
			entries.remove(table);
		} else {
			entries.put(table, entry);
		}
	}

	/**
	 * Runs a definition whose select reads a mapped table. A table-valued function the engine
	 * knows is answered here; anything else goes to the connector. Null when the definition
	 * holds no select.
	 */
	public IResultSet execute(QueryDefinition definition, int readMode, QueryConnector connector,
			ConnectionSettings settings) throws Exception {
		if (definition.getQuery() == null || definition.getQuery().getQuery() == null) {
			return null;
		}
		SqlQueryStatement select = definition.getQuery().getQuery().getSelect();
		if (select == null) {
			return null;
		}
		SqlTable table = select.getTable();
		if (BuiltInFunctions.isBuiltIn(table)) {
			return BuiltInFunctionResults.execute(table.getTableValueFunction());
		}
		if (table != null && LocalTableFunction.supports(table)) {
			LocalFunctionAccess access = new LocalFunctionAccess(settings, new LocalTableFunction(settings, settings.getFunctionContext()));
			return access.executeQuery(definition, definition.getQueryParameters(), readMode);
		}
		return connector.execute(definition, readMode, false);
	}
}
