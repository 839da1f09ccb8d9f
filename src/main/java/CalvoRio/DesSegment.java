package CalvoRio;

import java.util.Vector;

/**
 * A segment of a template: its name and its fields (DesField) in order.
 */
class DesSegment {
  String name;
  final Vector fields = new Vector();

  public Vector getFields() {
    return fields;
  }
}
