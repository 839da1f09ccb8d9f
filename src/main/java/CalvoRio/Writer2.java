package CalvoRio;

/**
 * What a script Node is written to; a plain Writer2 takes only node names.
 */
public interface Writer2 {
  void writeName(String name);
}
