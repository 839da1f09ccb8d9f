package CalvoRio;

/**
 * A row position within a result. FIRST_ROW is the index that absolute() takes to place a result
 * before its first row, so the next call to next() reads that row.
 */
public interface RowPosition {
	public static final int FIRST_ROW = -1;

	/**
	 * The 1-based position of the current row.
	 */
	long getPosition();
}
