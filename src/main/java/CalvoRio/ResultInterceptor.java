package CalvoRio;

import cdata.sql.IResultSet;

/**
 * Stands between a per-table query and its data source while a statement is explained. Holding a
 * result (EXPLAIN without ANALYZE emulates the source) it answers in the source's place;
 * otherwise it wraps the live result and keeps the number of rows read from it.
 */
public class ResultInterceptor {
	private final IResultSet result;
	private int rowsRead = -1;

	public ResultInterceptor(IResultSet result) {
		this.result = result;
	}

	public boolean hasResult() {
		return result != null;
	}

	public IResultSet getResult() {
		return result;
	}

	/**
	 * Wraps a live result; null when there is none to wrap.
	 */
	public InterceptedResultSet wrap(IResultSet live) {
		return live == null ? null : new InterceptedResultSet(live, this);
	}

	/**
	 * Rows read from the last wrapped result once it was closed; -1 before that.
	 */
	public int getRowsRead() {
		return rowsRead;
	}

	void rowsRead(int count) {
		rowsRead = count;
	}
}
