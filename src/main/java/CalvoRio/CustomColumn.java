package CalvoRio;

/** An extra column under another name: see ExtraColumn. */
public class CustomColumn extends ExtraColumn {
  public CustomColumn(String name, String extraInfoKey, String defaultValue, int dataType) {
    super(name, extraInfoKey, defaultValue, dataType);
  }
}
