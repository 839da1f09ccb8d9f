package CalvoRio;

/**
 * Two values held together (a name and a value, or a first and a second), with a kind and a mode
 * that subclasses set; reset puts the mode back to 0.
 */
public class Pair {
  protected final Object first;
  protected final Object second;
  private int kind;
  private int mode;

  public Pair(Object first, Object second) {
    this.first = first;
    this.second = second;
  }

  public int getKind() {
    return kind;
  }

  public void setKind(int kind) {
    this.kind = kind;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void reset() {
    mode = 0;
  }
}
