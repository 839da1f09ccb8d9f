package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.IResultSet;
import cdata.sql.SqlTable;
import cdata.sql.TableInfo;

/**
 * The pseudo table a driver may offer besides its source tables: a table the engine answers
 * itself, from the provider set globally as the PseudoTableProvider option. Without a provider
 * there is no pseudo table. Names are matched without case.
 */
public class PseudoTables {

	/**
	 * What the PseudoTableProvider option holds: the pseudo table's description and its rows.
	 */
	public interface Provider {
		TableInfo getTableInfo();

		/**
		 * A new result over the pseudo table's rows, positioned before the first row.
		 */
		IResultSet getResultSet() throws Exception;
	}

	private static Provider provider() {
		Object value = GlobalSettings.defaults.getConfigAsObject(DbOptions.PseudoTableProvider);
		return value instanceof Provider ? (Provider) value : null;
	}

	public static boolean isPseudoTable(String tableName) {
		Provider p = provider();
		return p != null && tableName != null && tableName.equalsIgnoreCase(p.getTableInfo().getTableName());
	}

	public static boolean isPseudoTable(SqlTable table) {
		return table != null && isPseudoTable(table.getName());
	}

	/**
	 * The pseudo table as a table of the catalog; null without a provider.
	 */
	public static TableInfo getTableInfo() {
		Provider p = provider();
		return p == null ? null : p.getTableInfo();
	}

	/**
	 * The pseudo table's rows, with its columns as metadata; null without a provider.
	 */
	public static IResultSet getResultSet() throws Exception {
		Provider p = provider();
		return p == null ? null : p.getResultSet();
	}

	public static IResultSet getPseudoTable() throws Exception {
		return getResultSet();
	}

	/**
	 * The pseudo table's columns without any row, for a query that reads none of its columns.
	 */
	public static IResultSet emptyResult() throws Exception {
		IResultSet rows = getResultSet();
		if (rows == null) {
			return new EmptyResultSet(new ColumnInfo[0], 0);
		}
		try {
			return new EmptyResultSet(rows.getMetadata(), 0);
		} finally {
			rows.close();
		}
	}
}
