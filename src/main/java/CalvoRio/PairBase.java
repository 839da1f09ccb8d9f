package CalvoRio;

/**
 * The same thing as Pair under another name.
 */
public class PairBase extends Pair {
  public PairBase(Object first, Object second) {
    super(first, second);
  }
}
