package CalvoRio;

import java.util.Map;

/**
 * An OutputWriter for which ScriptProcessor.renderTo writes a JSP page.
 */
public class JspOutputWriter extends OutputWriter
{
  public JspOutputWriter(Map<String, String> options)
  {
    super(options);
  }
}
