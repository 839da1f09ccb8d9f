package CalvoRio;

/**
 * The push keyword: emits a copy of the current item as an output row.
 */
public class PushKeyword extends ScriptKeyword
{
  public PushKeyword(ScriptNode node)
  {
    super(node);
  }

  @Override
  public void execute(ParseContext context) throws EvaluationException
  {
    context.push(RsbItem.copyOf(context.item));
  }
}
