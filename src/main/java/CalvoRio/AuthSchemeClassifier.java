package CalvoRio;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The auth schemes a connection knows, by name (ignoring case), in the order they were added.
 * The connection gives it as its AuthSchemeClassifier option.
 */
public class AuthSchemeClassifier {
  private final HashMap<String, AuthSchemeInfo> schemes = new LinkedHashMap<>();

  public AuthSchemeClassifier(AuthSchemeInfo... schemes) {
    for (AuthSchemeInfo scheme : schemes) {
      this.schemes.put(scheme.getName().toLowerCase(), scheme);
    }
  }

  public HashMap getAuthSchemes() {
    return this.schemes;
  }
}
