package CalvoRio;

/**
 * The script's container element; nodes that may only stand inside one test its tag against TAG.
 * ElementNode3 named it ContainerNode, which is the name of the ASN.1 SET/SEQUENCE OF node.
 */
final class ScriptContainerNode {
  static final TagKey TAG = new TagKey("container", "rsb:container", "api:container", "arc:container");

  private ScriptContainerNode() {
  }
}
