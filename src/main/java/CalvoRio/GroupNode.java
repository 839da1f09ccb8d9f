package CalvoRio;

/**
 * The script's group element; nodes that may only stand inside one test its tag against TAG.
 */
final class GroupNode {
  static final TagKey TAG = new TagKey("group", "rsb:group", "api:group", "arc:group");

  private GroupNode() {
  }
}
