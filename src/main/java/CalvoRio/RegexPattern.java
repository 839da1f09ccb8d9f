package CalvoRio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A compiled regular expression; flag 2 makes it case-blind, as in java.util.regex.
 */
public class RegexPattern {
  private final Pattern pattern;

  public RegexPattern(String regex, int flags) {
    this.pattern = Pattern.compile(regex, flags);
  }

  /**
   * Whether the pattern is found anywhere in the input.
   */
  public boolean isMatch(String input) {
    return pattern.matcher(input).find();
  }

  /**
   * The first match in the input, or null when there is none.
   */
  public RegexMatch match(String input) {
    Matcher m = pattern.matcher(input);
    return m.find() ? new RegexMatch(m) : null;
  }
}
