package CalvoRio;

import java.util.Vector;

/**
 * A message template as DesTemplateReader reads it: the standard (0 X12, 1 EDIFACT), version and
 * release, the root group of the structure and the segments.
 */
class DesTemplate {
  int standardType = -1;
  String version = "";
  String release = "";
  DesGroup rootGroup;
  final Vector segments = new Vector();

  public int getStandardType() {
    return standardType;
  }

  public String getVersion() {
    return version;
  }

  public String getRelease() {
    return release;
  }

  public DesGroup getRootGroup() {
    return rootGroup;
  }

  /**
   * The segment of this name, or null.
   */
  public DesSegment findSegment(String name) {
    for (Object segment : segments) {
      if (EdiUtil.namesEqual(((DesSegment) segment).name, name)) {
        return (DesSegment) segment;
      }
    }
    return null;
  }
}
