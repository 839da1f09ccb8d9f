package CalvoRio;

/**
 * Describes a column; its Entry is one property row of a grid.
 */
class ColumnSpec
{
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
