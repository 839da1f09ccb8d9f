/*
 * Pairs a name with an int value in two public, mutable fields.
 */
package CalvoRio;

class NamedInt
{
  public NamedInt(String name, int value) {
    this.name = name;
    this.value = value;
  }

  public String name;
  public int value;
}
