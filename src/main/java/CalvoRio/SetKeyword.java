package CalvoRio;

/**
 * The set keyword: sets the attribute attr of the current item to value.
 */
public class SetKeyword extends ScriptKeyword
{
  public SetKeyword(ScriptNode node)
  {
    super(node);
  }

  @Override
  public void execute(ParseContext context) throws EvaluationException
  {
    String attr = attribute(context, "attr");
    if (attr == null)
    {
      throw new EvaluationException("rsb:set", "The attr attribute is required at line " + this.node.lineNumber + ".");
    }
    context.item.setValue(attr, attribute(context, "value"), false);
  }
}
