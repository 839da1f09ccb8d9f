package CalvoRio;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * The state a script runs in: the names of the scripts being run, the current item, the printed
 * text, the items pushed, the method a script section must have to run, and the objects
 * operations are given (such as "connection").
 */
public class ParseContext implements ResourceContext
{
  public final Stack<String> scriptStack = new Stack<String>();

  public RsbItem item = new RsbItem(true);

  public final StringBuilder out = new StringBuilder();

  /** The items pushed, when no other sink is set. */
  public final Vector<RsbItem> pushed = new Vector<RsbItem>();

  public Consumer<RsbItem> sink = this.pushed::add;

  public String method = "GET";

  public final Hashtable<String, Object> objects = new Hashtable<String, Object>();

  public ScriptEnvironment environment = new ScriptEnvironment(null);

  public void push(RsbItem item)
  {
    this.sink.accept(item);
  }
}
