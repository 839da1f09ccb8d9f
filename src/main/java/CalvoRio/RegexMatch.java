package CalvoRio;

import java.util.regex.Matcher;

/**
 * The groups of one regular expression match; a group that took no part is null.
 */
public class RegexMatch {
  private final String[] groups;

  RegexMatch(Matcher m) {
    groups = new String[m.groupCount() + 1];
    for (int i = 0; i < groups.length; i++) {
      groups[i] = m.group(i);
    }
  }

  public String group(int index) {
    return groups[index];
  }
}
