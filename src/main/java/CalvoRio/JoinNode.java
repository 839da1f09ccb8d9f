package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorRecord;
import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;
import cdata.sql.JoinType;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * An operand of a decomposed query: the rows of one source table or of one set operation, read
 * as an IResultSet. The node is opened on first use; the rows read are kept, so a join can read
 * an operand again with absolute or previous. A distinct node skips rows equal to one already
 * read. The guard is polled before each row is read.
 */
public abstract class JoinNode implements IResultSet {
	protected final SqlTable table;
	protected final JoinType joinType;
	protected final ExecutionGuard guard;
	protected final boolean distinct;
	protected final JoinContext joinContext;

	private ColumnInfo[] metadata;
	private final List<List<Object>> rows = new ArrayList<List<Object>>();
	private final HashSet<List<Object>> seen = new HashSet<List<Object>>();
	private ResultSetFactory.RowsResultSet view;
	private int position = -1;
	private boolean opened;
	private boolean exhausted;

	protected JoinNode(SqlTable table, JoinType joinType, ExecutionGuard guard, boolean distinct, JoinContext joinContext) {
		this.table = table;
		this.joinType = joinType;
		this.guard = guard;
		this.distinct = distinct;
		this.joinContext = joinContext;
	}

	public SqlTable getTable() {
		return table;
	}

	public JoinType getJoinType() {
		return joinType;
	}

	/**
	 * Opens the node and returns the metadata of its rows.
	 */
	protected abstract ColumnInfo[] openNode() throws Exception;

	/**
	 * The values of the next row in metadata order, or null when there is none.
	 */
	protected abstract Object[] readRow() throws Exception;

	protected abstract void closeNode() throws Exception;

	private void ensureOpen() throws Exception {
		if (!opened) {
			opened = true;
			metadata = openNode();
			if (metadata == null) {
				metadata = new ColumnInfo[0];
			}
			view = new ResultSetFactory.RowsResultSet(metadata, rows);
		}
	}

	/**
	 * Reads one more row into the kept rows; false when the node has no more.
	 */
	private boolean fetch() throws Exception {
		ensureOpen();
		while (!exhausted) {
			if (guard != null && guard.isCancelled()) {
				throw ErrorFactory.createException(new ErrorRecord("The query was cancelled."));
			}
			Object[] values = readRow();
			if (values == null) {
				exhausted = true;
				break;
			}
			List<Object> row = Arrays.asList(values);
			if (!distinct || seen.add(row)) {
				rows.add(row);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean next() throws Exception {
		ensureOpen();
		if (position + 1 < rows.size() || fetch()) {
			position++;
			return true;
		}
		position = rows.size();
		return false;
	}

	@Override
	public boolean previous() throws Exception {
		if (position > 0) {
			position--;
			return true;
		}
		position = -1;
		return false;
	}

	/**
	 * Row indexes are 0-based; -1 places the node before its first row.
	 */
	@Override
	public boolean absolute(int row) throws Exception {
		ensureOpen();
		while (row >= rows.size() && fetch()) {
		}
		position = Math.max(-1, Math.min(row, rows.size()));
		return position >= 0 && position < rows.size();
	}

	@Override
	public void close() throws Exception {
		if (opened) {
			closeNode();
		}
	}

	@Override
	public ColumnInfo[] getMetadata() throws Exception {
		ensureOpen();
		return metadata;
	}

	@Override
	public Object getValue(int column) throws Exception {
		ensureOpen();
		view.absolute(position);
		return view.getValue(column);
	}

	@Override
	public Object getValue(int column, int targetType) throws Exception {
		ensureOpen();
		view.absolute(position);
		return view.getValue(column, targetType);
	}

	@Override
	public int getColumnCount() throws Exception {
		return getMetadata().length;
	}

	@Override
	public int getRowsAffected() throws Exception {
		return 0;
	}

	@Override
	public void addNextPageWatcher(INextPageWatcher watcher) {
	}
}
