package CalvoRio;

/**
 * Character set names the emulated MySQL server reports.
 */
public class CharsetNames {
  /**
   * The character set of client, connection, results and server when the session sets none.
   */
  public static final String defaultCharset = "utf8";
}
