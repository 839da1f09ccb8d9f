/*
 * Holds one segment of an EDI interchange model: its id, segment name, occurrence bounds, and its
 * fields in the order they were added. getFields returns the live Vector, so changes made through
 * it alter the segment itself.
 */
package CalvoRio;

import java.util.Vector;

/**
 * A segment of an EDI interchange model: its id, segment name, occurrences and fields (EdiField).
 */
class EdiSegment {
  private String id;
  private String segmentName;
  private int minOccurs;
  private int maxOccurs;
  private final Vector fields = new Vector();

  public void setId(String id) {
    this.id = id;
  }

  public void setSegmentName(String segmentName) {
    this.segmentName = segmentName;
  }

  public int getMinOccurs() {
    return minOccurs;
  }

  public void setMinOccurs(int minOccurs) {
    this.minOccurs = minOccurs;
  }

  public int getMaxOccurs() {
    return maxOccurs;
  }

  public void setMaxOccurs(int maxOccurs) {
    this.maxOccurs = maxOccurs;
  }

  public void addField(EdiField field) {
    fields.add(field);
  }

  public Vector getFields() {
    return fields;
  }
}
