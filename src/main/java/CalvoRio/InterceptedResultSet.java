package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;

/**
 * A live source result read through a ResultInterceptor: every call goes to the source result,
 * and the rows read are counted for the interceptor.
 */
public class InterceptedResultSet implements IResultSet {
	private final IResultSet source;
	private final ResultInterceptor interceptor;
	private int rowsRead;

	public InterceptedResultSet(IResultSet source, ResultInterceptor interceptor) {
		this.source = source;
		this.interceptor = interceptor;
	}

	@Override
	public boolean next() throws Exception {
		boolean more = source.next();
		if (more) {
			rowsRead++;
		}
		return more;
	}

	@Override
	public boolean previous() throws Exception {
		return source.previous();
	}

	@Override
	public boolean absolute(int row) throws Exception {
		return source.absolute(row);
	}

	/**
	 * Closes the source result and reports the rows read to the interceptor.
	 */
	@Override
	public void close() throws Exception {
		try {
			source.close();
		} finally {
			interceptor.rowsRead(rowsRead);
		}
	}

	@Override
	public ColumnInfo[] getMetadata() throws Exception {
		return source.getMetadata();
	}

	@Override
	public Object getValue(int column) throws Exception {
		return source.getValue(column);
	}

	@Override
	public Object getValue(int column, int targetType) throws Exception {
		return source.getValue(column, targetType);
	}

	@Override
	public int getColumnCount() throws Exception {
		return source.getColumnCount();
	}

	@Override
	public int getRowsAffected() throws Exception {
		return source.getRowsAffected();
	}

	@Override
	public void addNextPageWatcher(INextPageWatcher watcher) {
		source.addNextPageWatcher(watcher);
	}
}
