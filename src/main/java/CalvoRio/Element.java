package CalvoRio;

import java.util.Vector;

/**
 * An element of a parsed script: its tag as written (rsb:finally), its parent and child elements,
 * the Node made for it and the context it runs in.
 */
public class Element {
  private final String tag;
  private final Element parent;
  private final Vector children = new Vector();
  /** The Node made for this element, null while there is none. */
  public Node node;
  /** What a Visitor is given when it begins this element. */
  public Object context;

  public Element(String tag, Element parent) {
    this.tag = tag;
    this.parent = parent;
    if (parent != null) {
      parent.children.add(this);
    }
  }

  public String getTag() {
    return tag;
  }

  /** The tag without its prefix: finally for rsb:finally. */
  public String getName() {
    return tag.substring(tag.indexOf(':') + 1);
  }

  public Element getParent() {
    return parent;
  }

  public Vector getChildren() {
    return children;
  }
}
