package CalvoRio;

/**
 * The script's block element; nodes that may only stand inside one test its tag against TAG.
 */
final class BlockNode {
  static final TagKey TAG = new TagKey("block", "rsb:block", "api:block", "arc:block");

  private BlockNode() {
  }
}
