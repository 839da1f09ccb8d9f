package CalvoRio;

/**
 * Where a script runs: the folder its module jars are found in (null for none).
 */
public class ScriptEnvironment
{
  private final String modulePath;

  public ScriptEnvironment(String modulePath)
  {
    this.modulePath = modulePath;
  }

  public String getModulePath()
  {
    return this.modulePath;
  }
}
