package CalvoRio;

/**
 * Gives a completed node its keyword handler. Keywords are matched by local name under any of the
 * rsb, api and arc prefixes; other elements only run their children.
 */
public class NodeUtil
{
  public static void complete(ScriptNode node) throws EvaluationException
  {
    if (node.handler != null)
    {
      return;
    }
    if (!StringUtil2.containsIgnoreCase(new String[] { "rsb", "api", "arc" }, node.prefix))
    {
      node.handler = new ScriptKeyword(node);
      return;
    }
    switch (node.localName.toLowerCase())
    {
      case "script":
        node.handler = new RootScript(node);
        break;
      case "print":
        node.handler = new TextNode(node);
        break;
      case "set":
        node.handler = new SetKeyword(node);
        break;
      case "call":
        node.handler = new CallKeyword(node);
        break;
      case "push":
        node.handler = new PushKeyword(node);
        break;
      case "info":
        node.handler = new InfoKeyword(node);
        break;
      default:
        if (node.parser != null && node.parser.validating)
        {
          throw new EvaluationException("rsb:parse", "Unknown keyword " + node.qualifiedName + " at line " + node.lineNumber + ".");
        }
        node.handler = new ScriptKeyword(node);
    }
  }
}
