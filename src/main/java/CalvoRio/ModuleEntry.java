package CalvoRio;

/**
 * A module of operations: its name and the path of its jar (empty for the built-in module).
 */
public class ModuleEntry
{
  private final String name;

  private final String path;

  public ModuleEntry(String name, String path)
  {
    this.name = name;
    this.path = path;
  }

  public String getName()
  {
    return this.name;
  }

  public String getPath()
  {
    return this.path;
  }
}
