package CalvoRio;

import java.util.Map;

/**
 * An OutputWriter for which ScriptProcessor.renderTo writes a Java class of the script.
 */
public class ScriptOutputWriter extends OutputWriter
{
  public ScriptOutputWriter(Map<String, String> options)
  {
    super(options);
  }
}
