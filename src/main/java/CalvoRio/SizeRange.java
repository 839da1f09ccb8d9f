/*
 * LengthRange under the name the cipher bases use for block and key sizes.
 */
package CalvoRio;

public class SizeRange extends LengthRange {
  public SizeRange(int min, int max, int step) {
    super(min, max, step);
  }
}
