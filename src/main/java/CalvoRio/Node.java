package CalvoRio;

/**
 * A node of a parsed script: made for one Element, it writes itself to a Writer2 and lets a
 * Visitor walk it and its children.
 */
public interface Node {
  String getName();

  void writeTo(Writer2 writer) throws EvaluationException;

  void accept(Visitor v) throws EvaluationException;
}
