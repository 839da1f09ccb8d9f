package CalvoRio;

import java.util.Arrays;

/**
 * The spellings a script keyword's tag may be written in: the plain name and its prefixed forms.
 */
public class TagKey {
  private final String[] spellings;

  public TagKey(String... spellings) {
    this.spellings = spellings;
  }

  public boolean matches(String tag) {
    return Arrays.asList(spellings).contains(tag);
  }

  /** The name of an element written in one of these spellings. */
  public String nameOf(Element element) {
    return element.getName();
  }
}
