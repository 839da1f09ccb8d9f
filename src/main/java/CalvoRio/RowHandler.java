package CalvoRio;

/**
 * Receives each row a cursor moves to.
 */
public interface RowHandler {
  void handleRow(Row row) throws EvaluationException;
}
