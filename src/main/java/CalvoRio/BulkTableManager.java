/*
 * Manages tables for a connection across two kinds of store: resolveTarget turns each table name
 * into a TableTarget holding the data access to use and the table with any #TEMP or #CACHE suffix
 * removed, and the operations then act on that target. When the data access is a
 * MemoryBulkDataAccess, most operations change BulkTable objects directly; otherwise they build
 * SQL text with bracketed names, run it through the data access and close the result set and
 * statement in finally blocks. The class also defines the LastResultInfo results table and its
 * columns, and overloads taking a String wrap the name into an SqlTable first.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorSource;
import cdata.sql.IDataAccess;
import cdata.sql.IDataStatement;
import cdata.sql.ILogger;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumnDefinition;
import cdata.sql.SqlCreateTableStatement;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class BulkTableManager {
	/**
	 * Result of resolveTarget: the data access chosen for a table, the table rebuilt with its name
	 * suffix removed, and that table's full name.
	 */
	class TableTarget {
		public final IDataAccess dataAccess;
		public final SqlTable table;
		public final String fullName;

		public TableTarget(IDataAccess dataAccess, SqlTable table, String fullName) {
			super();
			this.dataAccess = dataAccess;
			this.table = table;
			this.fullName = fullName;
		}

	}

	public static final String LAST_RESULT_INFO_TABLE = "LastResultInfo";
	public static final String AFFECTED_ROWS_COLUMN = "AffectedRows";
	public static final String AFFECTED_ROWS_ALIAS = "AffectedRows";
	public static final String SUCCESS_COLUMN = "Success";
	public static final String ERROR_STATUS_CODE_COLUMN = "ErrorStatusCode";
	public static final String ERROR_MESSAGE_COLUMN = "ErrorMessage";
	public static final String ERROR_DESCRIPTION_COLUMN = "ErrorDescription";

	/**
	 * The LastResultInfo table with no catalog or schema, used by createResultsTable and
	 * getBulkResultSet.
	 */
	public static SqlTable RESULTS_TABLE = SqlTable.createBuilder(LAST_RESULT_INFO_TABLE).build();

	/**
	 * Cache for getResultColumns; stays null until its first call.
	 */
	public List<ColumnInfo> resultColumns;

	private ConnectionContext connection;

	public BulkTableManager(ConnectionContext connection) {
		this.connection = connection;
	}

	/**
	 * Builds the list on the first call only: five fixed columns at positions 0 to 4 (Success,
	 * ErrorStatusCode, ErrorMessage, ErrorDescription, AffectedRows), then every column the
	 * connection's column source reports. With two source columns the list holds seven entries;
	 * later calls return the same list, so columns the source gains afterwards are not added.
	 */
	public List<ColumnInfo> getResultColumns() {
		if (resultColumns == null) {
			resultColumns = new ArrayList();
			resultColumns.add(new ColumnInfo(0, null, null, LAST_RESULT_INFO_TABLE, SUCCESS_COLUMN, java.sql.Types.BOOLEAN, 1, 1, 0, false, false, false, true, false, false, false, null, null, null));
			resultColumns.add(new ColumnInfo(1, null, null, LAST_RESULT_INFO_TABLE, ERROR_STATUS_CODE_COLUMN, java.sql.Types.VARCHAR, 10, 10, 0, false, false, false, true, false, false, false, null, null, null));
			resultColumns.add(new ColumnInfo(2, null, null, LAST_RESULT_INFO_TABLE, ERROR_MESSAGE_COLUMN, java.sql.Types.VARCHAR, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
			resultColumns.add(new ColumnInfo(3, null, null, LAST_RESULT_INFO_TABLE, ERROR_DESCRIPTION_COLUMN, java.sql.Types.VARCHAR, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
			resultColumns.add(new ColumnInfo(4, null, null, LAST_RESULT_INFO_TABLE, AFFECTED_ROWS_COLUMN, java.sql.Types.INTEGER, 10, 11, 0, false, false, false, true, false, false, false, null, null, null));
			ColumnSource columnSource = connection.getColumnSource();
			if (columnSource != null) {
				ColumnInfo[] sourceColumns = columnSource.getColumns();
				if (sourceColumns != null) {
					for (int i = 0; i < sourceColumns.length; i++) {
						resultColumns.add(sourceColumns[i]);
					}
				}
			}
		}
		return resultColumns;
	}

	public IDataAccess getDataAccess(String tableName) throws Exception {
		return getDataAccess(SqlTable.createBuilder(tableName).build());
	}

	/**
	 * The data access comes from resolveTarget, so a #CACHE suffix on the name selects the
	 * connection's cache data access.
	 */
	public IDataAccess getDataAccess(SqlTable table) throws Exception {
		TableTarget target = resolveTarget(table);
		if (target != null)
			return target.dataAccess;
		return null;
	}

	/**
	 * Creates, but does not run, a SELECT * statement over the bracketed table name; the caller
	 * executes and closes it.
	 */
	public IDataStatement createQueryStatement(SqlTable table) throws Exception {
		logOperation("Query data from BulkRows table:", table);

		TableTarget target = resolveTarget(table);

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ").append(bracketedName(target));

		SQLQuery query = new SQLQuery(SqlParser.Parse(sql.toString()), AbstractDriverAccess.COMMAND_TYPE_1);

		return target.dataAccess.createStatement(query);
	}

	public BulkRow[] readRows(String tableName) throws Exception {
		return readRows(SqlTable.createBuilder(tableName).build());
	}

	/**
	 * Requires the table to resolve to a MemoryBulkDataAccess; for any other data access the cast
	 * throws ClassCastException.
	 */
	public BulkRow[] readRows(SqlTable table) throws Exception {
		TableTarget target = resolveTarget(table);
		logOperation("Query data from BulkRows table:", table);
		return (((MemoryBulkDataAccess) target.dataAccess).getRows(target.table));
	}

	public RowReader query(SqlQueryStatement statement) throws Exception {
		return query(statement, false);
	}

	/**
	 * Queries the data access cannot run whole (isCompleteQuery false) go through a command from
	 * the connection's command factory. With useStratus the statement is first run in full by
	 * countRows just to count its rows, so it executes twice; otherwise the reader gets -1 as the
	 * count.
	 */
	public RowReader query(SqlQueryStatement statement, boolean useStratus) throws Exception {
		if (!(isCompleteQuery(statement))) {
			int count = -1;
			if (useStratus) {
				count = countRows(statement);
			}
			QueryCommand command = connection.getCommandFactory().createCommand(connection, new SqlParser(statement));
			IResultSet rs = command.execute((QueryParameterCollection) null);
			return new ResultSetRowReader(command, rs, count);
		} 

		// A complete query is run as a whole by the data access that holds the statement's table.
		IDataAccess dataAccess = getDataAccess(statement.getTable());
		IDataStatement dataStatement = dataAccess.createStatement(new SQLQuery(new SqlParser(statement), AbstractDriverAccess.COMMAND_TYPE_1));
		IResultSet rs = dataAccess.executeQuery(dataStatement, null, 0);
		return new ResultSetRowReader(dataStatement, rs);
	}

	/**
	 * The memory store is read straight from its BulkTable; other stores get the SELECT *
	 * statement from createQueryStatement, run on the same data access that resolveTarget picks
	 * again through getDataAccess.
	 */
	public RowReader openReader(SqlTable table) throws Exception {
		TableTarget target = resolveTarget(table);

		if (target.dataAccess instanceof MemoryBulkDataAccess) {
			logOperation("Query data from BulkRows table:", table);
			MemoryBulkDataAccess da = (MemoryBulkDataAccess) target.dataAccess;
			return (new TableRowReader(da.getTable(target.table, false)));
		} 
		IDataStatement statement = createQueryStatement(table);
		IResultSet rs = getDataAccess(table).executeQuery(statement, null, 0);
		return new ResultSetRowReader(statement, rs);
	}

	/**
	 * Works only for a BulkDataAccess and appends values as one row as given, so the vector must
	 * already follow the table's column order; a missing table or another store raises a BULK
	 * error.
	 */
	public void setRows(SqlTable table, Vector values) throws Exception {
		TableTarget target = resolveTarget(table);
		if (target.dataAccess instanceof BulkDataAccess) {
			BulkTable bulkTable = ((BulkDataAccess) target.dataAccess).getTable(target.table);
			if (bulkTable == null) {
				throw ErrorFactory.create(ErrorSource.BULK, "The table [{0}] does not exist.", new Object[] { table.getName() });
			}
			bulkTable.addRow(values);
		} else {
			throw ErrorFactory.create(ErrorSource.BULK, "Feature is not supported.");
		}
	}

	public void insertRows(String tableName, BulkRow row) throws Exception {
		insertRows(SqlTable.createBuilder(tableName).build(), row);
	}

	public void insertRows(SqlTable table, BulkRow row) throws Exception {
		logOperation("Insert data to BulkRows table:", table);
		TableTarget target = resolveTarget(table);
		if (target.dataAccess instanceof MemoryBulkDataAccess) {
			applyRows(target, row);
		} else {
			ColumnInfo[] cols = null;
			try {
				cols = (target.dataAccess.getColumns(target.table.getCatalog(), target.table.getSchema(), target.table.getName(), null));
			} catch (Exception e) {
				// Failures of the column lookup are wrapped as BULK errors.
				throw ErrorFactory.wrap(e, ErrorSource.BULK);
			}
			if ((cols != null) && (cols.length > 0)) {
				StringBuilder sbCols = new StringBuilder();
				StringBuilder sbBindParams = new StringBuilder();
				QueryParameterCollection params = new QueryParameterCollection();
				for (ColumnInfo col : cols) {
					if (sbCols.length() > 0) {
						sbCols.append(", ");
						sbBindParams.append(", ");
					}
					String name = col.getColumnName();
					sbCols.append("[" + name + "]");
					// The bind name is the parameter's index as text, taken before the add, so
					// placeholders @0, @1 and so on match parameter positions.
					String bindName = params.size() + "";
					sbBindParams.append("@" + bindName);
					int sqlType = col.getDataType();
					Object value = convertValue(row.getValue(name), sqlType, 0);
					params.add(new QueryParameter(bindName, col.getDataType(), value));
				}
				SqlParser parser = SqlParser.Parse("INSERT INTO " + bracketedName(target) + " (" + sbCols.toString() + ") VALUES (" + sbBindParams.toString() + ")");

				IResultSet rs = null;

				IDataStatement dataStatement = null;
				try {
					// Parameters are bound into the parsed statement before the statement object
					// is built from it.
					ParameterBinder.bind(parser, params, connection.getParameterSettings());
					dataStatement = target.dataAccess.createStatement(new SQLQuery(parser, AbstractDriverAccess.COMMAND_TYPE_1));
					rs = target.dataAccess.executeQuery(dataStatement, params, -100);
				} catch (Exception e) {
					logException(e);
					throw e;
				} finally {
					if (rs != null)
						rs.close();
					if (dataStatement != null)
						dataStatement.close();
				}
			} else {
				throw ErrorFactory.create(ErrorSource.BULK, "Unable to retrieve columns for table [{0}].", new Object[] { target.table.getFullName() });
			}
		}
	}

	public void updateRows(String tableName, BulkRow row, String keyName, String keyValue) throws Exception {
		updateRows(SqlTable.createBuilder(tableName).build(), row, keyName, keyValue);
	}

	public void updateRows(SqlTable table, BulkRow row, String keyName, String keyValue) throws Exception {
		logOperation("Update data to BulkRows table:", table);
		TableTarget target = resolveTarget(table);
		ColumnInfo[] cols = null;
		try {
			// Unlike insertRows, a failed column lookup is logged and rethrown as it is, not
			// wrapped.
			cols = (target.dataAccess.getColumns(target.table.getCatalog(), target.table.getSchema(), target.table.getName(), null));
		} catch (Exception e) {
			logException(e);
			throw e;
		}
		if ((cols != null) && (cols.length > 0)) {
			StringBuilder sb = new StringBuilder();

			QueryParameterCollection params = new QueryParameterCollection();

			for (ColumnInfo col : cols) {
				for (String name : row.getColumnNames()) {
					if (StringUtil.equalsIgnoreCase(col.getColumnName(), name)) {
						if (sb.length() > 0)
							sb.append(", ");
						sb.append("[" + name + "]");
						String bindName = params.size() + "";
						sb.append("= @" + bindName);
						Object value = convertValue(row.getValue(name), col.getDataType(), 0);
						params.add(new QueryParameter(bindName, col.getDataType(), value));
					}
				}
			}
			// The key value is bound as a parameter instead of being quoted into the SQL text.
			String keyBindName = params.size() + "";
			params.add(new QueryParameter(keyBindName, java.sql.Types.VARCHAR, keyValue));
			// keyName is placed in the text as given, without brackets.
			SqlParser parser = SqlParser.Parse("UPDATE " + bracketedName(target) + " SET " + sb.toString() + " WHERE " + keyName + " = @" + keyBindName);

			IResultSet rs = null;
			IDataStatement dataStatement = null;
			try {
				ParameterBinder.bind(parser, params, connection.getParameterSettings());
				dataStatement = target.dataAccess.createStatement(new SQLQuery(parser, AbstractDriverAccess.COMMAND_TYPE_1));
				rs = target.dataAccess.executeQuery(dataStatement, params, 0);
				rs.close();
			} catch (Exception e) {
				logException(e);

				throw e;
			} finally {
				if (rs != null)
					rs.close();
				if (dataStatement != null) {
					dataStatement.close();
				}
			}
		} else {
			throw ErrorFactory.create(ErrorSource.BULK, "Unable to retrieve columns for table [{0}].", new Object[] { target.table.getFullName() });
		}
	}

	public void clearRows(String tableName) throws Exception {
		clearRows(SqlTable.createBuilder(tableName).build());
	}

	/**
	 * A missing memory table is ignored. For other stores a DELETE removes all rows, and any
	 * failure is logged but not rethrown, so callers cannot tell whether rows were removed.
	 */
	public void clearRows(SqlTable table) throws Exception {
		logOperation("Clear data from BulkRows table:", table);
		TableTarget target = resolveTarget(table);

		if (target.dataAccess instanceof MemoryBulkDataAccess) {
			BulkTable bulkTable = ((MemoryBulkDataAccess) target.dataAccess).getTable(target.table);
			if (bulkTable != null)
				bulkTable.clear();
		} else {
			String sql = "DELETE FROM " + bracketedName(target);

			IResultSet rs = null;
			IDataStatement stmt = null;
			try {
				stmt = target.dataAccess.createStatement(new SQLQuery(SqlParser.Parse(sql), AbstractDriverAccess.COMMAND_TYPE_1));
				rs = target.dataAccess.executeQuery(stmt, null, 0);
			} catch (Exception e) {
				logException(e);
			} finally {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
		}
	}

	public void createTable(String tableName, ColumnInfo[] cols) throws Exception {
		createTable(SqlTable.createBuilder(tableName).build(), cols);
	}

	/**
	 * Does nothing when TableChecker reports the table exists. Otherwise each ColumnInfo becomes a
	 * column definition with its name, the SQL type name from SqlUtilities, and size and scale as
	 * text; the statement is rendered to text by SqlBuilder and parsed again before it runs.
	 */
	public void createTable(SqlTable table, ColumnInfo[] cols) throws Exception {
		logOperation("Create BulkRows table:", table);
		TableTarget target = resolveTarget(table);
		if (!(TableChecker.exists(target.dataAccess, target.table))) {
			SqlCreateTableStatement stmt = new SqlCreateTableStatement(null);
			stmt.setTable(target.table);

			SqlCollection defs = new SqlCollection();
			for (ColumnInfo col : cols) {
				SqlColumnDefinition def = new SqlColumnDefinition();
				def.ColumnName = col.getColumnName();
				def.DataType = SqlUtilities.getSqlType(col.getDataType());
				def.ColumnSize = (col.getColumnSize() + "");
				def.Scale = (col.getScale() + "");
				defs.add(def);
			}
			stmt.setColumnDefinition(defs);
			SqlParser parser = SqlParser.Parse(SqlBuilder.createBuilder().build(stmt));
			IDataStatement dataStatement = null;
			IResultSet rs = null;
			try {
				dataStatement = target.dataAccess.createStatement(new SQLQuery(parser, AbstractDriverAccess.COMMAND_TYPE_1));
				rs = target.dataAccess.executeQuery(dataStatement, null, 0);
			} catch (Exception e) {
				logException(e);
				throw e;
			} finally {
				if (rs != null) {
					rs.close();
				}
				if (dataStatement != null) {
					dataStatement.close();
				}
			}
		}
	}

	/**
	 * Uses the cached list from getResultColumns, so the table includes the column source's
	 * columns.
	 */
	public void createResultsTable() throws Exception {
		logOperation("Create BulkRows Results table.", (SqlTable) null);
		List<ColumnInfo> cols = getResultColumns();
		createTable(RESULTS_TABLE, cols.toArray(new ColumnInfo[cols.size()]));
	}

	/**
	 * Builds a fresh array on each call without touching the cache. The types are java.sql.Types
	 * BOOLEAN (16), VARCHAR (12) and INTEGER (4). extraColumns follow the five fixed columns, and null
	 * adds none.
	 */
	public ColumnInfo[] buildResultColumns(ColumnInfo[] extraColumns) throws Exception {
		List<ColumnInfo> cols = new ArrayList<ColumnInfo>();
		cols.add(new ColumnInfo(0, null, null, LAST_RESULT_INFO_TABLE, SUCCESS_COLUMN, java.sql.Types.BOOLEAN, 1, 1, 0, false, false, false, true, false, false, false, null, null, null));
		cols.add(new ColumnInfo(1, null, null, LAST_RESULT_INFO_TABLE, ERROR_STATUS_CODE_COLUMN, java.sql.Types.VARCHAR, 10, 10, 0, false, false, false, true, false, false, false, null, null, null));
		cols.add(new ColumnInfo(2, null, null, LAST_RESULT_INFO_TABLE, ERROR_MESSAGE_COLUMN, java.sql.Types.VARCHAR, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
		cols.add(new ColumnInfo(3, null, null, LAST_RESULT_INFO_TABLE, ERROR_DESCRIPTION_COLUMN, java.sql.Types.VARCHAR, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
		cols.add(new ColumnInfo(4, null, null, LAST_RESULT_INFO_TABLE, AFFECTED_ROWS_COLUMN, java.sql.Types.INTEGER, 10, 11, 0, false, false, false, true, false, false, false, null, null, null));

		if (extraColumns != null) {
			for (ColumnInfo col : extraColumns) {
				cols.add(col);
			}
		}

		return cols.toArray(new ColumnInfo[cols.size()]);
	}

	/**
	 * Takes its columns from buildResultColumns, so only the five fixed columns and extraColumns
	 * are used, not the column source's columns.
	 */
	public void createResultsTable(ColumnInfo[] extraColumns) throws Exception {
		createTable("LastResultInfo", buildResultColumns(extraColumns));
	}

	public boolean tableExists(String tableName) throws Exception {
		return tableExists(SqlTable.createBuilder(tableName).build());
	}

	/**
	 * True only when the column lookup returns at least one column; any exception from the lookup
	 * yields false instead of propagating.
	 */
	public boolean tableExists(SqlTable table) throws Exception {
		TableTarget target = resolveTarget(table);
		ColumnInfo[] cols;
		try {
			cols = target.dataAccess.getColumns(target.table.getCatalog(), target.table.getSchema(), target.table.getName(), null);
		} catch (Exception e) {
			return false;
		}
		if ((cols != null) && (cols.length > 0)) {
			return true;
		}
		return false;
	}

	public void dropTable(String tableName) throws Exception {
		dropTable(SqlTable.createBuilder(tableName).build());
	}

	/**
	 * A missing memory table is ignored; for other stores DROP TABLE runs, and failures are logged
	 * and rethrown.
	 */
	public void dropTable(SqlTable table) throws Exception {
		logOperation("Drop BulkRows table:", table);
		TableTarget target = resolveTarget(table);
		if (target.dataAccess instanceof MemoryBulkDataAccess) {
			MemoryBulkDataAccess da = (MemoryBulkDataAccess) target.dataAccess;
			BulkTable bulkTable = da.getTable(target.table);
			if (bulkTable != null)
				da.dropTable(bulkTable);
		} else {
			String sql = "DROP TABLE " + bracketedName(target);
			IResultSet rs = null;
			IDataStatement stmt = null;
			try {
				stmt = target.dataAccess.createStatement(new SQLQuery(SqlParser.Parse(sql), AbstractDriverAccess.COMMAND_TYPE_1));
				rs = target.dataAccess.executeQuery(stmt, null, 0);
			} catch (Exception e) {
				logException(e);
				throw e;
			} finally {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
		}
	}

	/**
	 * The suffix on table only picks the data access; the lookup itself passes the catalog, schema
	 * and table as given, suffix included.
	 */
	public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
		TableTarget target = resolveTarget(SqlTable.createBuilder(catalog, schema, table).build());
		return target.dataAccess.getColumns(catalog, schema, table, null);
	}

	public void initialize() {
	}

	/**
	 * Returns null unless the results table resolves to a BulkDataAccess. The table is fetched
	 * with true as the second argument, and when it has no column definitions yet, the columns of
	 * the connection's result schema are added before it is wrapped; any failure becomes a BULK
	 * error.
	 */
	public BulkResultSet getBulkResultSet() throws EvaluationException {
		try {
			TableTarget target = resolveTarget(RESULTS_TABLE);

			if (!(target.dataAccess instanceof BulkDataAccess)) {
				return null;
			}
			BulkTable bulkTable = ((MemoryBulkDataAccess) target.dataAccess).getTable(RESULTS_TABLE, true);

			if (bulkTable.getColumnDefinitions() == null) {
				List<ColumnInfo> cols = connection.getResultSchema().getColumns();
				int count = cols.size();
				for (int i = 0; i < count; i++) {
					bulkTable.addColumn(cols.get(i));
				}
			}

			return new BulkResultSet(bulkTable);
		} catch (Exception e) {
			throw ErrorFactory.wrap(e, ErrorSource.BULK);
		}
	}

	/**
	 * Only the text after the last '#' is checked. For Orders#CACHE the cache data access is used
	 * and the name becomes Orders; for Orders#TEMP the name becomes Orders with the provider's
	 * data access; any other suffix leaves the name whole. When the cache data access is null the
	 * provider's is used too, and catalog and schema are kept.
	 */
	private TableTarget resolveTarget(SqlTable table) throws Exception {
		String name = table.getName();
		// A "#TEMP" or "#CACHE" suffix is stripped; "#CACHE" also selects the cache data access.
		int offset = name.lastIndexOf("#");
		IDataAccess dataAccess = null;
		if (offset > -1) {
			String extension = name.substring(offset + 1);
			if (StringUtil.matchesIgnoreCase(extension, "TEMP")) {
				name = name.substring(0, offset);
			} else if (StringUtil.equalsIgnoreCase(extension, "CACHE")) {
				dataAccess = connection.getCacheDataAccess(false);
				name = name.substring(0, offset);
			}

		}

		if (dataAccess == null) {
			dataAccess = connection.getProvider().getDataAccess();
		}

		SqlTable targetTable = SqlTable.createBuilder(table.getCatalog(), table.getSchema(), name).build();

		String fullName = targetTable.getFullName();

		return (new TableTarget(dataAccess, targetTable, fullName));
	}

	/**
	 * Adds every column the row names to the table, then builds a vector as long as the table's
	 * column count and puts each value at its column's index, so table columns the row lacks get
	 * null. A row with a column map supplies values by the position stored in the map; otherwise
	 * values are looked up by column name.
	 */
	private void applyRows(TableTarget target, BulkRow row) throws Exception {
		BulkTable bulkTable = ((BulkDataAccess) target.dataAccess).getTable(target.table);
		if (bulkTable == null) {
			throw ErrorFactory.create(ErrorSource.BULK, "The table [{0}] does not exist.", new Object[] {
					target.table.getName() });
		}

		String[] keys;
		if (row.hasColumnMap()) {
			HashMap map = row.getColumnMap();
			for (Iterator keyIterator = map.keySet().iterator(); keyIterator.hasNext();) {
				Object key = keyIterator.next();
				bulkTable.addColumn((String) key);
			}

			Vector values = new Vector(bulkTable.getColumnCount());
			// setSize fills the vector with nulls; the capacity given to the constructor alone
			// leaves its size 0, and set would throw ArrayIndexOutOfBoundsException.
			values.setSize(bulkTable.getColumnCount());
			for (Iterator keyIterator = map.keySet().iterator(); keyIterator.hasNext();) {
				Object key = keyIterator.next();
				values.set(bulkTable.getColumnIndex((String) key), row.getValueAt(((Integer) map.get(key)).intValue()));
			}

			bulkTable.addRow(values);
		} else {
			keys = row.getColumnNames();
			int keyCount = keys.length;
			for (int i = 0; i < keyCount; i++) {
				bulkTable.addColumn(keys[i]);
			}

			Vector values = new Vector(bulkTable.getColumnCount());
			values.setSize(bulkTable.getColumnCount());

			for (int i = 0; i < keyCount; i++) {
				values.set(bulkTable.getColumnIndex(keys[i]), row.getValue(keys[i]));
			}

			bulkTable.addRow(values);
		}
	}

	private static String quoteName(TableTarget target, String name) throws Exception {
		SqlBuilder builder = SqlBuilder.createBuilder();
		return builder.getBuildOptions().quoteIdentifier(name);
	}

	/**
	 * Full table name with '[' and ']' as delimiters, the form used in the SELECT, INSERT, UPDATE,
	 * DELETE and DROP statements built here.
	 */
	private static String bracketedName(TableTarget target) throws Exception {
		return target.table.getFullName('[', ']');
	}

	// Turns the text of a boolean (type 16) column into a Boolean; other values stay text.
	private Object convertValue(String value, int sqlType, int affinity) throws EvaluationException {
		switch (sqlType) {
		case java.sql.Types.BOOLEAN:
			if (value == null) {
				return null;
			}
			// "1" and, ignoring case, y, yes, true and T count as true; any other text, "0" or
			// empty included, gives false.
			if (!((value.equals("1")) || (value.equalsIgnoreCase("y")) || (value.equalsIgnoreCase("yes")) || (value.equalsIgnoreCase("true")) || (value.equalsIgnoreCase("T")))) {
				return Boolean.valueOf(false);
			}
			return Boolean.valueOf(true);
		default:
			return value;
		}


	}

	/**
	 * False when the statement has no table; otherwise true only when the CapabilityChecker
	 * reports ResultInfo.Complete for it on this connection.
	 */
	private boolean isCompleteQuery(SqlQueryStatement statement) throws Exception {
		if (statement.getTable() == null) {
			return false;
		}
		CapabilityChecker capabilityChecker = new CapabilityChecker();
		capabilityChecker.setConnection(connection);

		return capabilityChecker.canExecute(new SQLQuery(new SqlParser(statement), AbstractDriverAccess.COMMAND_TYPE_1)).getResultInfo() == ResultInfo.Complete;
	}

	/**
	 * Counts by stepping through every row. Errors while closing the result set or command are
	 * ignored, so they cannot replace the count or an earlier exception.
	 */
	private int countRows(SqlQueryStatement statement) throws Exception {
		QueryCommand cmd = connection.getCommandFactory().createCommand(connection, new SqlParser(statement));
		IResultSet rs = null;
		try {
			rs = cmd.execute((QueryParameterCollection) null);
			int total = 0;
			while (rs.next()) {
				total++;
			}
			return total;
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				cmd.close();
			} catch (Exception e) {
			}
		}
	}

	private void logOperation(String message, SqlTable table) {
		ILogger logger = connection.getLogger();
		// isEnabled is checked first so the message is only built when level 3 BULK logging is on;
		// a null table logs the message alone.
		if ((logger != null) && (logger.isEnabled(3, LogCategories.BULK))) {
			logger.log(3, LogCategories.BULK, table == null ? message : message + table.getFullName());
		}

	}

	private void logException(Exception ex) {
		ILogger logger = connection.getLogger();
		if (logger != null)
			logger.log(3, LogCategories.BULK, () -> {
				return ExceptionFormatter.format(ex);
			});
	}

	/**
	 * The tables this manager holds: itself.
	 */
	public BulkTableManager getTableSet() {
		return this;
	}

	/**
	 * The rows of a table the connection's memory store holds, each named by the table's columns;
	 * none when another store holds it or it does not exist and create is false.
	 */
	public TableData lookup(SqlTable table, boolean create) throws Exception {
		List<Row> rows = new ArrayList<Row>();
		TableTarget target = resolveTarget(table);
		BulkTable bulkTable = target.dataAccess instanceof MemoryBulkDataAccess
			? ((MemoryBulkDataAccess) target.dataAccess).getTable(target.table, create) : null;
		ColumnInfo[] columns = bulkTable == null ? null : bulkTable.getColumnDefinitions();
		// One name-to-position map is built from the column definitions and shared by every Row,
		// so each row's values are read through the same column order.
		HashMap indexes = new HashMap();
		for (int i = 0; columns != null && i < columns.length; i++) {
			indexes.put(columns[i].getColumnName(), i);
		}
		// Both loops stop at once when the table or its definitions are null, leaving the list
		// empty.
		for (int i = 0; bulkTable != null && i < bulkTable.getRows().size(); i++) {
			Row row = new Row();
			row.setColumnIndexes(indexes);
			row.setValues(bulkTable.getRows().get(i));
			rows.add(row);
		}
		return new TableData(table, rows);
	}
}
