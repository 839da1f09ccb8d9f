package CalvoRio;

import java.util.Vector;

/**
 * The info keyword: declares the script's title, its columns (attr) and its inputs and outputs.
 * It does nothing when run.
 */
public class InfoKeyword extends ScriptKeyword
{
  public InfoKeyword(ScriptNode node)
  {
    super(node);
  }

  @Override
  public void execute(ParseContext context)
  {
  }

  /**
   * The declarations of the given element name (attr, input or output), one attribute name list
   * and value list each, in written order.
   */
  public Vector<ScriptNode> getDeclarations(String localName)
  {
    Vector<ScriptNode> declarations = new Vector<ScriptNode>();
    for (Object child : this.node.children)
    {
      if (((ScriptNode)child).localName.equals(localName))
      {
        declarations.add((ScriptNode)child);
      }
    }
    return declarations;
  }

  /**
   * The block written back as markup.
   */
  public String getMarkup()
  {
    StringBuilder sb = new StringBuilder();
    markup(this.node, sb);
    return sb.toString();
  }

  private static void markup(ScriptNode node, StringBuilder sb)
  {
    sb.append('<').append(node.qualifiedName);
    for (int i = 0; i < node.attributeNames.size(); i++)
    {
      sb.append(' ').append(node.attributeNames.get(i)).append("=\"").append(StringUtil2.xmlEscape((String)node.attributeValues.get(i))).append('"');
    }
    if (node.children.isEmpty())
    {
      sb.append("/>");
      return;
    }
    sb.append('>');
    for (Object child : node.children)
    {
      markup((ScriptNode)child, sb);
    }
    sb.append("</").append(node.qualifiedName).append('>');
  }

  @Override
  public void write(OutputWriter out)
  {
  }
}
