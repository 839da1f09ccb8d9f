package CalvoRio;

import java.util.Map;

/**
 * An OutputWriter for which ScriptProcessor.renderTo writes an ASP.NET page.
 */
public class AspOutputWriter extends OutputWriter
{
  public AspOutputWriter(Map<String, String> options)
  {
    super(options);
  }
}
