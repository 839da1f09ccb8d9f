package CalvoRio;

import java.util.Vector;

/**
 * The push keyword: emits a copy of the current item (its attributes and namespaces) as an output row.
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
    RsbItem copy = RsbItem.copyOf(context.item);
    copy.setNamespaces(new Vector(context.item.getNamespaces()));
    context.push(copy);
  }
}
