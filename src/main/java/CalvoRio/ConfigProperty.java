package CalvoRio;

/**
 * The name of a config property a caller asks a StatusHolder to resolve.
 */
class ConfigProperty {
  private final String name;

  public ConfigProperty(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }
}
