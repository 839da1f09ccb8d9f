package CalvoRio;

/**
 * The print keyword: literal script text, printed with its [attr | formatter()] expressions
 * evaluated against the context's item.
 */
public class TextNode extends ScriptKeyword
{
  public TextNode(ScriptNode node)
  {
    super(node);
  }

  public void append(String text)
  {
    this.node.text.append(text);
  }

  @Override
  public void execute(ParseContext context) throws EvaluationException
  {
    context.out.append(ScriptExpression.evaluate(this.node.text.toString(), context.item));
  }

  @Override
  public void write(OutputWriter out) throws EvaluationException
  {
    out.writeContextName().write(".print(" + OutputWriter.quote(this.node.text.toString()) + ")").endStatement();
  }
}
