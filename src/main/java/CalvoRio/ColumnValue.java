package CalvoRio;

/**
 * One value read from a source row, with the java.sql.Types code of its column and whether time
 * values follow the UseRSBTime option.
 */
public class ColumnValue {
	private final Object value;
	private final int dataType;
	private final boolean rsbTime;

	public ColumnValue(Object value, int dataType, boolean rsbTime) {
		this.value = value;
		this.dataType = dataType;
		this.rsbTime = rsbTime;
	}

	public Object getValue() {
		return value;
	}

	public int getDataType() {
		return dataType;
	}

	public boolean isRsbTime() {
		return rsbTime;
	}
}
