package CalvoRio;

/**
 * A name with a text value, as a NamedNode holds them.
 */
class NamedValue
{
  private final String name;
  private final String value;

  public NamedValue(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return this.name;
  }

  public String getValue()
  {
    return this.value;
  }
}
