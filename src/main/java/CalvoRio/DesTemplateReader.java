package CalvoRio;

import java.util.Hashtable;

/**
 * Reads an EDI message template. The format is this project's own, one statement a line, words
 * split by blanks; empty lines and lines starting with '#' are skipped:
 *
 * <pre>
 * STANDARD X12 5 1               the standard (X12 or EDIFACT), version and release
 * ROOT ST 1 1                    the root group: its segment's name, min and max occurrences
 * LOOP N1 0 200 ST               a loop group inside the group of segment ST
 * GROUP REF 0 12 N1              a plain group (no groups inside it) inside group N1
 * SEGMENT N1                     a segment; the fields after it are its own
 * FIELD N101 M ID 2 3            a simple field: name, status (M mandatory), data type, min and max length
 * COMPOSITE C040 O               a composite field: name and status
 * COMPONENT C04001 M ID 2 3      a component of the last composite, as a FIELD
 * </pre>
 */
class DesTemplateReader {
  public static DesTemplate read(String text) throws ConfigException {
    DesTemplate template = new DesTemplate();
    Hashtable groups = new Hashtable();
    DesSegment segment = null;
    DesField composite = null;
    String[] lines = text.split("\r?\n");
    for (int n = 0; n < lines.length; n++) {
      String[] words = lines[n].trim().split("\\s+");
      String keyword = words[0].toUpperCase();
      if (words[0].isEmpty() || words[0].startsWith("#")) {
        continue;
      }
      try {
        if (keyword.equals("STANDARD")) {
          template.standardType = words[1].equalsIgnoreCase("X12") ? 0 : words[1].equalsIgnoreCase("EDIFACT") ? 1 : -1;
          template.version = words[2];
          template.release = words[3];
        } else if (keyword.equals("ROOT") || keyword.equals("LOOP") || keyword.equals("GROUP")) {
          DesGroup group = new DesGroup();
          group.name = words[1];
          group.minOccurs = Integer.parseInt(words[2]);
          group.maxOccurs = Integer.parseInt(words[3]);
          group.loop = keyword.equals("LOOP");
          if (keyword.equals("ROOT")) {
            template.rootGroup = group;
          } else {
            DesGroup parent = (DesGroup) groups.get(words[4]);
            if (parent == null) {
              throw EdiUtil.error("Line " + (n + 1) + ": no group " + words[4] + " precedes it.");
            }
            parent.children.add(group);
          }
          groups.put(group.name, group);
        } else if (keyword.equals("SEGMENT")) {
          segment = new DesSegment();
          segment.name = words[1];
          template.segments.add(segment);
        } else if (keyword.equals("FIELD") || keyword.equals("COMPONENT") || keyword.equals("COMPOSITE")) {
          DesField field = new DesField();
          field.name = words[1];
          field.status = words[2].charAt(0);
          field.composite = keyword.equals("COMPOSITE");
          if (!field.composite) {
            field.dataType = words[3];
            field.minLength = Integer.parseInt(words[4]);
            field.maxLength = Integer.parseInt(words[5]);
          }
          if (keyword.equals("COMPONENT")) {
            composite.components.add(field);
          } else {
            segment.fields.add(field);
            composite = field.composite ? field : null;
          }
        } else {
          throw EdiUtil.error("Line " + (n + 1) + ": unknown statement " + words[0] + ".");
        }
      } catch (ArrayIndexOutOfBoundsException | NumberFormatException | NullPointerException e) {
        throw EdiUtil.error("Line " + (n + 1) + " of the template is not complete: " + lines[n].trim());
      }
    }
    if (template.rootGroup == null) {
      throw EdiUtil.error("The template has no ROOT group.");
    }
    return template;
  }
}
