/*
 * A pair of two values whose mode is set to 0 when it is constructed.
 */
package CalvoRio;

public class DefaultedPair extends PairBase {
  public DefaultedPair(Object first, Object second) {
    super(first, second);
    this.setMode(0);
  }
}
