/*
 * A Pair whose kind is set to 1 when it is constructed.
 */
package CalvoRio;

/**
 * A Pair entry.
 */
public class PairEntry extends Pair {
  /** 
    * Constructs a PairEntry
    */
  public PairEntry(Object name, Object value) {
    super(name, value);
    setKind(1);
  }
}
