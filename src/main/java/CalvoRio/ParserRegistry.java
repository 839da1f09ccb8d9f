package CalvoRio;

/**
 * The parser working on the current thread, so that nodes completed during a parse can reach it.
 */
public class ParserRegistry
{
  private static final ThreadLocal<ScriptParser> current = new ThreadLocal<ScriptParser>();

  public static void register(ScriptParser parser)
  {
    current.set(parser);
  }

}
