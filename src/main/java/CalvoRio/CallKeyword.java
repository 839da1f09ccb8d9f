package CalvoRio;

/**
 * The call keyword: runs the operation op of the ModuleRegistry with the current item as its
 * input, then runs the call's children once for each item the operation pushed, with that item
 * as the current one.
 */
public class CallKeyword extends ScriptKeyword
{
  public CallKeyword(ScriptNode node)
  {
    super(node);
  }

  @Override
  public void execute(ParseContext context) throws EvaluationException
  {
    String name = attribute(context, "op");
    OperationEntry entry = ModuleRegistry.findOperation(name);
    if (entry == null)
    {
      throw new EvaluationException("rsb:call", "The operation '" + name + "' does not exist.");
    }
    ScriptOperation operation = entry.create();
    OperationContext request = new OperationContext(context, operation);
    operation.execute(request);

    RsbItem input = context.item;
    try
    {
      for (RsbItem output : request.getOutputItems())
      {
        context.item = output;
        executeChildren(context);
      }
    }
    finally
    {
      context.item = input;
    }
  }
}
