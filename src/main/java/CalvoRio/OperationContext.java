package CalvoRio;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The request an operation runs on: the current item of the calling script as its inputs (with
 * the defaults the operation's info declares), the objects of the script's context (such as
 * "connection"), the attributes the operation collects, and the output items it pushes.
 */
public class OperationContext implements OperationRequest, ScriptRequest, ExecutionContext
{
  private static final Pattern DEFAULT = Pattern.compile("<input\\s+name=['\"]?([^\\s'\"/>]+)['\"]?[^>]*?\\sdefault=\\s*['\"]([^'\"]*)['\"]");

  private final ParseContext context;

  private final RsbItem input;

  private final String info;

  private final RsbItem attributes = new RsbItem(true);

  private final Vector<RsbItem> outputs = new Vector<RsbItem>();

  private RsbItem output = new RsbItem(true);

  private String prefix = null;

  public OperationContext(ParseContext context, ScriptOperation operation)
  {
    this.context = context;
    this.input = context.item;
    this.info = operation.getInfo();
  }

  /**
   * The input, or the default its declaration in the operation's info gives; null without either.
   */
  public String getInput(String name) throws EvaluationException
  {
    String value = (String)this.input.getValue(name, -1);
    if (value == null && this.info != null)
    {
      Matcher m = DEFAULT.matcher(this.info);
      while (m.find())
      {
        if (m.group(1).equalsIgnoreCase(name))
        {
          return m.group(2);
        }
      }
    }
    return value;
  }

  public AttributeMap getInputs()
  {
    return new AttributeMap(this.input);
  }

  public AttributeMap getAttributes()
  {
    return new AttributeMap(this.attributes);
  }

  public Object getObject(String name)
  {
    return this.context.objects.get(name);
  }

  public Object getAttribute(String name)
  {
    return getObject(name);
  }

  public ScriptEnvironment getEnvironment()
  {
    return this.context.environment;
  }

  /**
   * The namespace the outputs set after it are put in; the output item looks names up in it.
   */
  public void setPrefix(String prefix)
  {
    this.prefix = prefix;
  }

  public void setOutput(String name, String value) throws EvaluationException
  {
    if (this.prefix != null)
    {
      if (!this.output.getNamespaces().contains(this.prefix))
      {
        this.output.getNamespaces().add(this.prefix);
      }
      name = this.prefix + ":" + name;
    }
    this.output.setValue(name, value, false);
  }

  /**
   * Ends the output item: the next outputs go to a new one.
   */
  public void push()
  {
    this.outputs.add(this.output);
    this.output = new RsbItem(true);
  }

  /**
   * Ends the output item after setting the attribute name (without the prefix) to value.
   */
  public void pushItem(String name, String value) throws EvaluationException
  {
    this.output.setValue(name, value, true);
    push();
  }

  public Vector<RsbItem> getOutputItems()
  {
    return this.outputs;
  }
}
