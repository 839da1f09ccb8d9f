package CalvoRio;

/**
 * The elements whose text is not printed: the declarations of a script's info block.
 */
public class PrintRules
{
  public static final PrintRules DEFAULT = new PrintRules(new String[] { "info", "attr", "input", "output" });

  private final String[] localNames;

  public PrintRules(String[] localNames)
  {
    this.localNames = localNames;
  }

  public boolean matches(String localName)
  {
    return StringUtil2.containsIgnoreCase(this.localNames, localName);
  }
}
