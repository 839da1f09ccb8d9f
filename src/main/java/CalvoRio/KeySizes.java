/*
 * LengthRange under the name SymmetricAlgorithm's legal key and block sizes use.
 */
package CalvoRio;

public class KeySizes extends SizeRange {
  public KeySizes(int min, int max, int step) {
    super(min, max, step);
  }
}
