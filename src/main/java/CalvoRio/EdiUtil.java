package CalvoRio;

import java.util.Hashtable;

/**
 * Helpers of the EDI builders.
 */
class EdiUtil {
  /**
   * A name not given before by this table: the name itself the first time, then the name with a
   * count (2, 3, ...). With numbered, the count is added the first time too.
   */
  public static String uniqueId(Hashtable ids, String name, boolean numbered) {
    Integer seen = (Integer) ids.get(name);
    int count = seen == null ? 1 : seen + 1;
    ids.put(name, count);
    return count == 1 && !numbered ? name : name + count;
  }

  public static ConfigException error(String message) {
    return new ConfigException(message);
  }

  public static boolean namesEqual(String a, String b) {
    return a != null && a.equalsIgnoreCase(b);
  }

  /**
   * A component's name: the composite's name and the 1-based position in two digits.
   */
  public static String subElementName(String compositeName, int position) {
    return compositeName + String.format("%02d", position);
  }

  /**
   * The model's data type of a template data type: X12 N0..N9 and R, and EDIFACT n, are
   * "numeric"; DT "date"; TM "time"; B "binary"; the rest (AN, ID, an, a...) "string".
   */
  public static String mapDataType(String templateType) {
    String type = templateType == null ? "" : templateType;
    if (type.equals("R") || type.equals("n") || type.matches("N\\d?")) {
      return "numeric";
    }
    return type.equals("DT") ? "date" : type.equals("TM") ? "time" : type.equals("B") ? "binary" : "string";
  }
}
