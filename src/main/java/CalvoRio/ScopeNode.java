package CalvoRio;

/**
 * The script's scope element; nodes that may only stand inside one test its tag against TAG.
 */
final class ScopeNode {
  static final TagKey TAG = new TagKey("scope", "rsb:scope", "api:scope", "arc:scope");

  private ScopeNode() {
  }
}
