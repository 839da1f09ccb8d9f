/*
 * Holds a single public string constant whose value is in.
 */
package CalvoRio;

public class ParameterKeywords
{
  public static final String IN_KEYWORD = "in";
}
