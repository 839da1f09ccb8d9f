package CalvoRio;

/**
 * The value a gathering column (ColumnBase) keeps in its cell of the output row.
 */
public interface CellValue extends NodeValue {
}
