package CalvoRio;

/**
 * The same thing as Pair under another name.
 */
public class TypedPairBase extends Pair {
  public TypedPairBase(Object first, Object second) {
    super(first, second);
  }
}
