package CalvoRio;

/**
 * Describes a column: its position and name, and whether extra data (a named stream) goes with
 * it. Its Entry is one property row of a grid.
 */
class ColumnSpec
{
  int index;
  String name;
  boolean hasExtraData;

  ColumnSpec(int index, String name)
  {
    this.index = index;
    this.name = name;
  }

  /**
   * A named property row: its value, whether it is secret, and the choices it offers.
   */
  static class Entry
  {
    String name;
    String value;
    boolean secret;
    boolean hasOptions;
    Object options;

    Entry(String name, String value)
    {
      this.name = name;
      this.value = value;
    }
  }
}
