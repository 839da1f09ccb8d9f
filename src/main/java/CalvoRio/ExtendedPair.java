/*
 * A typed pair kept in mode 2; reset runs the base reset and then restores mode 2.
 */
package CalvoRio;

public class ExtendedPair extends TypedPairBase {
  public ExtendedPair(Object first, Object second) {
    super(first, second);
    this.setMode(2);
  }

  @Override
  public void reset() {
    super.reset();
    setMode(2);
  }
  
}
