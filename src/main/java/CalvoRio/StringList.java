package CalvoRio;

import java.util.ArrayList;

/**
 * An ordered list of strings, rendered as its items joined by commas.
 */
public class StringList {
  private final ArrayList<String> items = new ArrayList<String>();

  public void add(String s) {
    items.add(s);
  }

  public void clear() {
    items.clear();
  }

  public String get(int index) {
    return items.get(index);
  }

  public int size() {
    return items.size();
  }

  /**
   * The position of the first item equal to s, or -1.
   */
  public int indexOf(String s) {
    return items.indexOf(s);
  }

  @Override
  public String toString() {
    return String.join(",", items);
  }
}
