/*
 * Answers queries from a local table-valued function instead of a remote source. executeQuery
 * takes the FROM table of the statement's SELECT, checks that LocalTableFunction supports it and
 * hands the table's function call to the LocalTableFunction, returning its result set unchanged.
 * Statements come from createStatement as ConnectionStatements over the stored settings.
 * Connection, transaction and cancel calls do nothing, and each catalog lookup returns an empty
 * array, so metadata tools see no catalogs, tables or procedures.
 */
package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.ErrorSource;
import cdata.sql.ForeignKeyInfo;
import cdata.sql.IDataAccess;
import cdata.sql.IDataStatement;
import cdata.sql.IResultSet;
import cdata.sql.IndexInfo;
import cdata.sql.PreparedResult;
import cdata.sql.PrimaryKeyInfo;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SchemaInfo;
import cdata.sql.SpInfo;
import cdata.sql.SpParameterInfo;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlTable;
import cdata.sql.TableInfo;

/**
 * A data access with no source behind it: a query reads the table-valued function of its FROM
 * table through a LocalTableFunction. It has no catalog of its own and nothing to connect to or
 * commit.
 */
public class LocalFunctionAccess implements IDataAccess {
	/**
	 * Used only for the statements createStatement makes.
	 */
	private final ConnectionSettings settings;
	private final LocalTableFunction function;

	public LocalFunctionAccess(ConnectionSettings settings, LocalTableFunction function) {
		this.settings = settings;
		this.function = function;
	}

	/**
	 * Read mode 2 (schema only) gives the function's columns without rows. A query whose table
	 * is not a call of a function the LocalTableFunction runs is an error.
	 */
	@Override
	public IResultSet executeQuery(IDataStatement statement, QueryParameterCollection parameters, int options)
			throws Exception {
		// Any null link from statement to query to SELECT leaves select null, which leads to the
		// error below instead of a NullPointerException.
		SqlQueryStatement select = statement.getQuery() == null || statement.getQuery().getQuery() == null ? null
				: statement.getQuery().getQuery().getSelect();
		SqlTable table = select == null ? null : select.getTable();
		// The check comes before the read mode, so a schema-only request on a table that is not
		// such a function call fails as well.
		if (table == null || !LocalTableFunction.supports(table)) {
			throw ErrorFactory.create(ErrorSource.SQL, "The query does not call a local table-valued function.");
		}
		// Schema-only requests get the function's columns with 0 rows, and the function is not
		// run.
		if (options == 2) {
			return new EmptyResultSet(function.getMetadata(), 0);
		}
		return function.execute(table.getTableValueFunction());
	}

	@Override
	public IDataStatement createStatement(SQLQuery query) throws Exception {
		return new ConnectionStatement(settings, query);
	}

	@Override
	public PreparedResult prepareQuery(IDataStatement statement) throws Exception {
		// There is no prepare step, so callers get no prepared result.
		return null;
	}

	@Override
	public void cancelQuery(IDataStatement statement) throws Exception {
	}

	@Override
	public IDataAccess getNext() throws Exception {
		// No further data access follows this one.
		return null;
	}

	@Override
	public void connect() throws Exception {
	}

	@Override
	public void disconnect() throws Exception {
	}

	@Override
	public void testConnection() throws Exception {
	}

	@Override
	public void reset() throws Exception {
	}

	@Override
	public boolean getAutoCommit() throws Exception {
		// Always true: setAutoCommit ignores its argument.
		return true;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws Exception {
	}

	@Override
	public void beginTransaction() throws Exception {
	}

	@Override
	public void commitTransaction() throws Exception {
	}

	@Override
	public void rollbackTransaction() throws Exception {
	}

	@Override
	public int getIsolationLevel() throws Exception {
		// Always 0, whatever setIsolationLevel was given.
		return 0;
	}

	@Override
	public void setIsolationLevel(int level) throws Exception {
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception {
		// Each metadata lookup returns a new empty array rather than null, so callers can loop
		// over the result without a null check.
		return new CatalogInfo[0];
	}

	@Override
	public SchemaInfo[] getSchemas(String catalogName) throws Exception {
		return new SchemaInfo[0];
	}

	@Override
	public TableInfo[] getTables(String catalogName, String schemaName, String tableName, String[] tableTypes)
			throws Exception {
		return new TableInfo[0];
	}

	@Override
	public ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName, String columnName)
			throws Exception {
		return new ColumnInfo[0];
	}

	@Override
	public PrimaryKeyInfo[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
		return new PrimaryKeyInfo[0];
	}

	@Override
	public ForeignKeyInfo[] getForeignKeys(String catalogName, String schemaName, String tableName, int direction)
			throws Exception {
		return new ForeignKeyInfo[0];
	}

	@Override
	public IndexInfo[] getIndexes(String catalogName, String schemaName, String tableName) throws Exception {
		return new IndexInfo[0];
	}

	@Override
	public SpInfo[] getProcedures(String catalogName, String schemaName, String procedureName) throws Exception {
		return new SpInfo[0];
	}

	@Override
	public SpParameterInfo[] getProcedureParameters(String catalogName, String schemaName, String procedureName)
			throws Exception {
		return new SpParameterInfo[0];
	}

	@Override
	public SpInfo[] getFunctions(String catalogName, String schemaName, String functionName) throws Exception {
		return new SpInfo[0];
	}

	@Override
	public SpParameterInfo[] getFunctionParameters(String catalogName, String schemaName, String functionName)
			throws Exception {
		return new SpParameterInfo[0];
	}
}
