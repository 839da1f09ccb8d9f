package CalvoRio;

import java.util.Vector;

/**
 * A group of a template's structure: the segment it starts with (its name), how often it occurs,
 * whether it is a loop, and the groups (DesGroup) inside it.
 */
class DesGroup {
  String name;
  int minOccurs;
  int maxOccurs;
  boolean loop;
  final Vector children = new Vector();

  public String getName() {
    return name;
  }

  public int getMinOccurs() {
    return minOccurs;
  }

  public int getMaxOccurs() {
    return maxOccurs;
  }

  public boolean isLoop() {
    return loop;
  }

  public Vector getChildren() {
    return children;
  }
}
