package CalvoRio;

/**
 * The script keyword. The top one (the processor's wrapper) and a script without a method run
 * their children; a script with a method (GET, POST, MERGE, DELETE, GETDELETED) runs them only
 * when the context's method is that one. It also renders the whole script as generated code.
 */
public class RootScript extends ScriptKeyword
{
  public RootScript(ScriptNode node)
  {
    super(node);
  }

  @Override
  public void execute(ParseContext context) throws EvaluationException
  {
    String method = this.node.getAttribute("method");
    if (method == null || StringUtil2.equalsIgnoreCase(method, context.method))
    {
      executeChildren(context);
    }
  }

  /**
   * The info block of the script as written, or null when it has none.
   */
  public String getInfo()
  {
    ScriptNode info = findInfo(this.node);
    return info == null ? null : ((InfoKeyword)info.handler).getMarkup();
  }

  /**
   * The info block at or under the node, or null.
   */
  static ScriptNode findInfo(ScriptNode node)
  {
    if (node.handler instanceof InfoKeyword)
    {
      return node;
    }
    for (Object child : node.children)
    {
      ScriptNode found = findInfo((ScriptNode)child);
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

  /**
   * Hands the script's name and info block to the generated code's context; a class
   * (ScriptOutputWriter) returns the block from getInfo.
   */
  public void writeInfo(OutputWriter out, String name) throws EvaluationException
  {
    String info = OutputWriter.quote(StringUtil2.valueOrDefault(getInfo(), ""));
    if (out instanceof ScriptOutputWriter)
    {
      out.write("public String getInfo() { return " + info + "; }").newLine().newLine();
    }
    else
    {
      out.writeContextName().write(".info(" + OutputWriter.quote(name) + ", " + info + ")").endStatement();
    }
  }

  /**
   * Writes the children; in a class (ScriptOutputWriter) they form the body method, unless inline.
   */
  public void writeBody(OutputWriter out, boolean inline) throws EvaluationException
  {
    boolean method = !inline && (out instanceof ScriptOutputWriter);
    if (method)
    {
      out.write("public void body(RSBIntContext ").writeContextName().write(") throws RSBException {").newLine().indent();
    }
    writeChildren(out);
    if (method)
    {
      out.outdent().write("}").newLine().newLine();
    }
  }

  /**
   * The generated code keeps its state in the context, so a script has no fields.
   */
  public void writeFields(OutputWriter out, boolean inline)
  {
  }

  /**
   * Every keyword is a call of the context, so a script has no methods besides its body.
   */
  public void writeMethods(OutputWriter out, boolean inline)
  {
  }

  @Override
  public void write(OutputWriter out) throws EvaluationException
  {
    if (this.node.parent == null)
    {
      writeChildren(out);
    }
    else
    {
      super.write(out);
    }
  }
}
