package CalvoRio;

/**
 * A Writer2 that takes a node's keyword, line breaks and its children.
 */
public interface SqlWriter extends Writer2 {
  SqlWriter keyword(String keyword);

  SqlWriter newLine();
}
