package CalvoRio;

/**
 * One value a ColumnWriter writes for a column. The first commit shows which encoder a column
 * gets (ColumnEncoder) but nothing that writes them out, so an encoder holds its value.
 */
abstract class ValueEncoder {
    protected Object value;

    public Object getValue() {
        return value;
    }
}
