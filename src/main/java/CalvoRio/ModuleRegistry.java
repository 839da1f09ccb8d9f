package CalvoRio;

import java.io.File;
import java.util.Vector;
import java.util.function.Supplier;

/**
 * The operations scripts call, and the modules that hold them. The operations of this build
 * belong to the module "anonymous"; load adds a module for each jar in the environment's module
 * folder.
 */
public class ModuleRegistry
{
  public static final String ANONYMOUS = "anonymous";

  private static final Vector<OperationEntry> operations = new Vector<OperationEntry>();

  static
  {
    register("CreateSchema", SchemaFileGenerator::new);
    register("rsbListConnectors", ConnectorLister::new);
  }

  private final Vector<ModuleEntry> modules = new Vector<ModuleEntry>();

  /**
   * Registers an operation of the built-in module; a later one of the same name is found first.
   */
  public static synchronized void register(String name, Supplier<ScriptOperation> factory)
  {
    operations.add(0, new OperationEntry(name, ANONYMOUS, factory));
  }

  /**
   * The operation called by its short or full name, ignoring case; null when there is none.
   */
  public static synchronized OperationEntry findOperation(String name)
  {
    for (OperationEntry entry : operations)
    {
      if (StringUtil2.equalsIgnoreCase(entry.getShortName(), name) || StringUtil2.equalsIgnoreCase(entry.getName(), name))
      {
        return entry;
      }
    }
    return null;
  }

  /**
   * The built-in module, and with withJars a module per jar of the module folder, named after
   * the jar without its extension.
   */
  public void load(ScriptEnvironment environment, boolean withJars)
  {
    this.modules.clear();
    this.modules.add(new ModuleEntry(ANONYMOUS, ""));
    String folder = environment == null ? null : environment.getModulePath();
    if (withJars && folder != null)
    {
      for (String jar : StringUtil2.matchFiles(folder, "*.jar"))
      {
        this.modules.add(new ModuleEntry(StringUtil2.fileNameWithoutExtension(jar), jar));
      }
    }
  }

  public OperationEntry[] getOperations()
  {
    synchronized (ModuleRegistry.class)
    {
      return operations.toArray(new OperationEntry[0]);
    }
  }

  public ModuleEntry[] getModules()
  {
    return this.modules.toArray(new ModuleEntry[0]);
  }

  public ModuleEntry findModule(String name)
  {
    for (ModuleEntry module : this.modules)
    {
      if (module.getName().equals(name))
      {
        return module;
      }
    }
    return null;
  }

  /**
   * A relative path is taken in the environment's module folder.
   */
  public static String resolvePath(ScriptEnvironment environment, String path)
  {
    if (new File(path).isAbsolute() || environment == null || environment.getModulePath() == null)
    {
      return path;
    }
    return new File(environment.getModulePath(), path).getPath();
  }
}
