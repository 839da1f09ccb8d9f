package CalvoRio;

import java.util.Vector;

/**
 * A part of an EDI interchange model that holds segments (EdiSegment) and loops (EdiLoop) in
 * order.
 */
class EdiContainer {
  private String id;
  private final Vector children = new Vector();

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void addChild(EdiContainer child) {
    children.add(child);
  }

  public void addChild(EdiSegment child) {
    children.add(child);
  }

  public Vector getChildren() {
    return children;
  }
}
