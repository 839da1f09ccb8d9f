package CalvoRio;

/**
 * Walks script nodes: begin and end around each element's node, visit for the node itself, and
 * onError when a child fails.
 */
public interface Visitor {
  void beginElement(Object context) throws EvaluationException;

  void visit(Node node) throws EvaluationException;

  void onError(Node node, EvaluationException error);

  void endElement(Node node);
}
