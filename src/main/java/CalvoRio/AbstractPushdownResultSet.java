package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.INextPageWatcher;
import cdata.sql.IPageResult;
import cdata.sql.JoinType;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one source table of a decomposed query. On first use the subclass opens the table
 * (openTable2) and reads its metadata; rows are then fetched one at a time, and a paged result is
 * moved to its next page when a page runs out. The source result is kept as an Object, so a
 * subclass may read any kind of result through the hooks.
 */
public abstract class AbstractPushdownResultSet extends JoinNode {
	private Object results;
	private boolean pushDownColumnsOnly;
	private boolean correlated;
	private final List<INextPageWatcher> watchers = new ArrayList<INextPageWatcher>();

	protected AbstractPushdownResultSet(SqlTable parentTable, JoinType joinType, ExecutionGuard guard, boolean distinct,
			JoinContext joinContext) {
		super(parentTable, joinType, guard, distinct, joinContext);
	}

	protected abstract Object openTable2(QueryContext queryContext, SqlTable table, ColumnInfo[] columnInfo, RowBuffer rowBuffer,
			int readMode) throws Exception;

	protected abstract ColumnInfo[] readMetadata(Object resultSet, QueryContext queryContext) throws Exception;

	protected abstract void closeResultSet(Object resultSet) throws Exception;

	protected abstract void moveToFirstRow(Object rs) throws Exception;

	/**
	 * Adds the values of the next row to the buffer and returns it; null when the current page
	 * has no more rows.
	 */
	protected abstract RowBuffer fetchRow(Object rs, RowBuffer buffer) throws Exception;

	protected abstract int firstPageRowCount(Object rs) throws Exception;

	/**
	 * Moves to the next page and returns its row count; -1 when there is none.
	 */
	protected abstract int nextPageRowCount(Object rs) throws Exception;

	protected abstract void addPageWatcher(Object rs, INextPageWatcher nextPageWatcher);

	/**
	 * True when the table reads only columns pushed down to the source.
	 */
	public boolean isPushDownColumnsOnly() {
		return pushDownColumnsOnly;
	}

	public void setPushDownColumnsOnly(boolean pushDownColumnsOnly) {
		this.pushDownColumnsOnly = pushDownColumnsOnly;
	}

	/**
	 * True when the table's query refers to columns of an outer query, so its statement metadata
	 * is bound before it runs.
	 */
	protected boolean isCorrelated() {
		return correlated;
	}

	public void setCorrelated(boolean correlated) {
		this.correlated = correlated;
	}

	@Override
	protected ColumnInfo[] openNode() throws Exception {
		QueryContext queryContext = (QueryContext) joinContext;
		results = openTable2(queryContext, table, null, null, 0);
		for (INextPageWatcher watcher : watchers) {
			addPageWatcher(results, watcher);
		}
		ColumnInfo[] metadata = readMetadata(results, queryContext);
		moveToFirstRow(results);
		return metadata;
	}

	/**
	 * The next row's values; a ColumnValue read from the source gives its value.
	 */
	@Override
	protected Object[] readRow() throws Exception {
		RowBuffer row = fetchRow(results, new RowBuffer());
		while (row == null && results instanceof IPageResult && nextPageRowCount(results) >= 0) {
			row = fetchRow(results, new RowBuffer());
		}
		if (row == null) {
			return null;
		}
		Object[] values = new Object[row.size()];
		for (int i = 0; i < values.length; i++) {
			Object value = row.getValue(i);
			values[i] = value instanceof ColumnValue ? ((ColumnValue) value).getValue() : value;
		}
		return values;
	}

	@Override
	protected void closeNode() throws Exception {
		closeResultSet(results);
	}

	/**
	 * A watcher added before the table is opened is handed to the source result when it opens.
	 */
	@Override
	public void addNextPageWatcher(INextPageWatcher watcher) {
		if (results != null) {
			addPageWatcher(results, watcher);
		} else {
			watchers.add(watcher);
		}
	}
}
