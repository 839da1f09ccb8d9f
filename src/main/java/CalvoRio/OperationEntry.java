package CalvoRio;

import java.util.function.Supplier;

/**
 * A registered operation: its short name (the one scripts call), its full name (rssbus. and the
 * short name), its module, and how to make an instance (one per call, as operations keep the
 * request in fields).
 */
public class OperationEntry
{
  private final String shortName;

  private final String moduleName;

  private final Supplier<ScriptOperation> factory;

  public OperationEntry(String shortName, String moduleName, Supplier<ScriptOperation> factory)
  {
    this.shortName = shortName;
    this.moduleName = moduleName;
    this.factory = factory;
  }

  public String getShortName()
  {
    return this.shortName;
  }

  public String getName()
  {
    return "rssbus." + this.shortName;
  }

  public String getModuleName()
  {
    return this.moduleName;
  }

  public ScriptOperation create()
  {
    return this.factory.get();
  }
}
