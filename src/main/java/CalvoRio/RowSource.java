package CalvoRio;

/**
 * A source of rows with named columns.
 */
public interface RowSource {

	/**
	 * The attribute names.
	 */
	public String[] getNames();
	/**
	 * The row count.
	 */
	public int getCount();
	/**
	 * The column/attribute count.
	 */
	public int getWidth();
	/**
	 * The content of a specific row/column.
	 */
	public Object getValue(int rowIndex, int column) throws EvaluationException;
	/**
	 * Resets the source to the head.
	 */
	public void reset() throws EvaluationException;

}
