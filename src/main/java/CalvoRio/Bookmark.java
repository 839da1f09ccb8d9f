package CalvoRio;

/**
 * A saved position of a cursor: the row it stood on.
 */
public class Bookmark {
  private final int row;

  public Bookmark(int row) {
    this.row = row;
  }

  public int getRow() {
    return row;
  }

  public Bookmark copy() {
    return new Bookmark(row);
  }
}
