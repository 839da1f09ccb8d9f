package CalvoRio;

/** An auth scheme: its name, whether it asks the user interactively, and its token store. */
public class AuthSchemeInfo {
  private final String name;
  private final boolean interactive;
  private final String tokenStore;

  public AuthSchemeInfo(String name, boolean interactive, String tokenStore) {
    this.name = name;
    this.interactive = interactive;
    this.tokenStore = tokenStore;
  }

  public String getName() {
    return this.name;
  }

  public boolean getInteractive() {
    return this.interactive;
  }

  public String getTokenStore() {
    return this.tokenStore;
  }
}
