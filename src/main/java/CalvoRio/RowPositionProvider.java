package CalvoRio;

/**
 * Tells the zero-based row a result set stands on (-1 before the first).
 */
public interface RowPositionProvider {
   int getRowIndex();
}
