package CalvoRio;

/**
 * Settings of the script parser.
 */
public class ParserOptions
{
  /**
   * The document read from a script path when no document name is given.
   */
  public static final String DEFAULT_DOCUMENT_NAME = "";
}
