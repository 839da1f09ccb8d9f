package CalvoRio;

/**
 * Checks shared by the script nodes.
 */
final class NodeChecks {
  private NodeChecks() {
  }

  /** A node that must sit inside another element fails at the top of the script. */
  static void checkParent(Element parent) throws ParseException {
    if (parent == null) {
      throw new ParseException("rsb:parse", "The element must be inside another element.", null);
    }
  }
}
