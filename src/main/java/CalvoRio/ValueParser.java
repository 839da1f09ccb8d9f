package CalvoRio;

/**
 * Reads values given as text; the parsers are StringUtil2's.
 */
public class ValueParser extends StringUtil2
{
  /** "true", "yes" or "1" ignoring case; anything else is false. */
  public static boolean parseBoolean(String value)
  {
    return toBoolean(value, false);
  }
}
