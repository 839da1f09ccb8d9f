package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IDataAccess;
import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The rows of a source table read in parts: each per-table query is run on its own and its rows
 * follow those of the query before it, so the parts together give the table's rows. The parts
 * are opened one at a time as the rows are read; the metadata is that of the first part. A
 * schema-only read opens the first part alone. The table the parts are read for is named by
 * the queries themselves. The parts' criteria may overlap (the branches of an OR each give a
 * part), so a row an earlier part gave is not given again.
 */
public class InternalJoinResultSet implements IResultSet {
	private final QueryContext context;
	private final SqlParser[] parsers;
	private final boolean leftSemi;
	private final IDataAccess access;
	private final QueryConnector connector;
	private final int readMode;
	private final boolean passThrough;
	private final List<INextPageWatcher> watchers = new ArrayList<INextPageWatcher>();

	private IResultSet current;
	private int part = -1;
	private int position = -1;
	private ColumnInfo[] metadata;
	private final HashSet<List<Object>> earlier = new HashSet<List<Object>>();
	private final List<List<Object>> partRows = new ArrayList<List<Object>>();

	public InternalJoinResultSet(QueryContext context, SqlParser[] parsers, SqlTable table, boolean leftSemi,
			IDataAccess access, QueryConnector connector, int readMode, boolean passThrough) {
		this.context = context;
		this.parsers = parsers;
		this.leftSemi = leftSemi;
		this.access = access;
		this.connector = connector;
		this.readMode = readMode;
		this.passThrough = passThrough;
	}

	/**
	 * Closes the part being read and opens the next; false when there is none left.
	 */
	private boolean openNext() throws Exception {
		if (current != null) {
			current.close();
			current = null;
		}
		if (part + 1 >= parsers.length || (readMode == 2 && part >= 0)) {
			return false;
		}
		part++;
		earlier.addAll(partRows);
		partRows.clear();
		QueryDefinition session = context.getSession();
		QueryDefinition definition = connector.createDefinition(session, parsers[part], null, session.getExecutionOptions());
		connector.prepare(definition);
		if (passThrough) {
			current = connector.executeQuery(definition, definition.getQueryParameters(), readMode);
		} else {
			IDataAccess source = leftSemi ? connector.getSemiJoinAccess() : access;
			current = source.executeQuery(definition, definition.getQueryParameters(), readMode);
		}
		for (INextPageWatcher watcher : watchers) {
			current.addNextPageWatcher(watcher);
		}
		if (metadata == null) {
			metadata = current.getMetadata();
		}
		return true;
	}

	@Override
	public boolean next() throws Exception {
		if (part < 0 && !openNext()) {
			return false;
		}
		while (current != null) {
			if (readMode != 2 && current.next()) {
				if (parsers.length > 1) {
					List<Object> row = new ArrayList<Object>();
					for (int i = 0; metadata != null && i < metadata.length; i++) {
						row.add(current.getValue(i));
					}
					if (earlier.contains(row)) {
						continue;
					}
					partRows.add(row);
				}
				position++;
				return true;
			}
			if (!openNext()) {
				break;
			}
		}
		return false;
	}

	/**
	 * Reading goes forward only.
	 */
	@Override
	public boolean previous() throws Exception {
		return false;
	}

	/**
	 * Moves forward to the row (0-based); -1 (RowPosition.FIRST_ROW) is reached only before the
	 * first row is read.
	 */
	@Override
	public boolean absolute(int row) throws Exception {
		if (row < 0) {
			return position < 0;
		}
		while (position < row && next()) {
		}
		return position == row;
	}

	@Override
	public void close() throws Exception {
		if (current != null) {
			current.close();
			current = null;
		}
		part = parsers.length;
	}

	/**
	 * Null when there are no parts.
	 */
	@Override
	public ColumnInfo[] getMetadata() throws Exception {
		if (metadata == null && part < 0 && parsers.length > 0) {
			openNext();
		}
		return metadata;
	}

	@Override
	public Object getValue(int column) throws Exception {
		return current == null ? null : current.getValue(column);
	}

	@Override
	public Object getValue(int column, int targetType) throws Exception {
		return current == null ? null : current.getValue(column, targetType);
	}

	@Override
	public int getColumnCount() throws Exception {
		ColumnInfo[] columns = getMetadata();
		return columns == null ? 0 : columns.length;
	}

	@Override
	public int getRowsAffected() throws Exception {
		return 0;
	}

	@Override
	public void addNextPageWatcher(INextPageWatcher watcher) {
		watchers.add(watcher);
		if (current != null) {
			current.addNextPageWatcher(watcher);
		}
	}
}
