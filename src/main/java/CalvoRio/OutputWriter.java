package CalvoRio;

import java.io.File;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;

/**
 * Writes generated source text: chained writes, statements, line breaks and indentation. Its
 * options are named strings (rtk: the runtime key a generated page passes on; header, info, body,
 * footer: whether a page writes that section). ScriptOutputWriter, AspOutputWriter and
 * JspOutputWriter say which form ScriptProcessor.renderTo writes.
 */
public class OutputWriter
{
  private final StringBuilder text = new StringBuilder();

  private final Map<String, String> options;

  private int indentation = 0;

  private boolean lineStart = true;

  public OutputWriter(Map<String, String> options)
  {
    this.options = options == null ? new Hashtable<String, String>() : options;
  }

  public OutputWriter write(String value)
  {
    if (this.lineStart)
    {
      for (int i = 0; i < this.indentation; i++)
      {
        this.text.append("  ");
      }
      this.lineStart = false;
    }
    this.text.append(value);
    return this;
  }

  /** Writes the template with {0}, {1}... replaced by the arguments. */
  public OutputWriter writeFormat(String template, String[] arguments)
  {
    return write(MessageFormat.format(template, (Object[])arguments));
  }

  public OutputWriter newLine()
  {
    this.text.append(StringUtil2.lineSeparator);
    this.lineStart = true;
    return this;
  }

  public OutputWriter endStatement()
  {
    return write(";").newLine();
  }

  public OutputWriter indent()
  {
    this.indentation++;
    return this;
  }

  public OutputWriter outdent()
  {
    this.indentation--;
    return this;
  }

  /** The name of the generated code's context variable. */
  public String contextName()
  {
    return "ctx";
  }

  public OutputWriter writeContextName()
  {
    return write(contextName());
  }

  public String getOption(String name, String defaultValue)
  {
    return StringUtil2.valueOrDefault(this.options.get(name), defaultValue);
  }

  public boolean isSectionEnabled(String section, boolean defaultValue)
  {
    return StringUtil2.toBoolean(this.options.get(section), defaultValue);
  }

  /**
   * A writer of none of the known forms cannot render the keyword.
   */
  public void writeUnsupported(String keyword) throws EvaluationException
  {
    throw new EvaluationException(keyword, "The keyword " + keyword + " cannot be rendered by " + getClass().getSimpleName() + ".");
  }

  @Override
  public String toString()
  {
    return this.text.toString();
  }

  /**
   * The package of a script's generated class: rsbscripts followed by the script's folders, or
   * the folders alone without the root.
   */
  public static String packageName(String sourceType, boolean withRoot)
  {
    StringBuilder sb = new StringBuilder(withRoot ? "rsbscripts" : "");
    String parent = new File(sourceType).getParent();
    if (parent != null)
    {
      for (String folder : StringUtil2.split(parent.replace('\\', '/'), '/'))
      {
        if (folder.length() > 0)
        {
          sb.append(sb.length() == 0 ? "" : ".").append(identifier(folder));
        }
      }
    }
    return sb.toString();
  }

  /** The class name of a script: its file name without the extension, made an identifier. */
  public static String className(String sourceType)
  {
    return identifier(StringUtil2.fileNameWithoutExtension(sourceType));
  }

  private static String identifier(String name)
  {
    String id = name.replaceAll("[^A-Za-z0-9_]", "_");
    return id.length() == 0 || Character.isDigit(id.charAt(0)) ? "_" + id : id;
  }

  /** The text as a string literal of the generated code. */
  public static String quote(String value)
  {
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n") + "\"";
  }
}
