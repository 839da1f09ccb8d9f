package CalvoRio;

/**
 * The handler of a script node. The base runs the node's children in order and renders each as a
 * call of the generated code's context; keywords override what they do.
 */
public class ScriptKeyword
{
  protected final ScriptNode node;

  public ScriptKeyword(ScriptNode node)
  {
    this.node = node;
  }

  public void execute(ParseContext context) throws EvaluationException
  {
    executeChildren(context);
  }

  protected void executeChildren(ParseContext context) throws EvaluationException
  {
    for (Object child : this.node.children)
    {
      ((ScriptNode)child).handler.execute(context);
    }
  }

  /**
   * An attribute of the node with its [attr | formatter()] expressions evaluated against the
   * context's item; null when the node does not have it.
   */
  protected String attribute(ParseContext context, String name) throws EvaluationException
  {
    String value = this.node.getAttribute(name);
    return value == null ? null : ScriptExpression.evaluate(value, context.item);
  }

  /**
   * Writes the node as a call of the generated code's context, its children inside a block.
   */
  public void write(OutputWriter out) throws EvaluationException
  {
    StringBuilder attributes = new StringBuilder();
    for (int i = 0; i < this.node.attributeNames.size(); i++)
    {
      attributes.append(i == 0 ? "" : ", ").append(OutputWriter.quote((String)this.node.attributeNames.get(i)))
        .append(", ").append(OutputWriter.quote((String)this.node.attributeValues.get(i)));
    }
    out.writeContextName().write(".begin(" + OutputWriter.quote(this.node.qualifiedName) + ", new String[] {" + (attributes.length() == 0 ? "" : " " + attributes + " ") + "})").endStatement().indent();
    writeChildren(out);
    out.outdent().writeContextName().write(".end(" + OutputWriter.quote(this.node.qualifiedName) + ")").endStatement();
  }

  protected void writeChildren(OutputWriter out) throws EvaluationException
  {
    for (Object child : this.node.children)
    {
      ((ScriptNode)child).handler.write(out);
    }
  }
}
