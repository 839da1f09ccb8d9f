package CalvoRio;

/** Builds the dotted name of a table from its parts; missing parts are left out. */
public class QualifiedName {
  public static String build(String catalog, String schema, String table) {
    StringBuilder name = new StringBuilder();
    for (String part : new String[]{catalog, schema, table}) {
      if (!StringUtil2.isNullOrEmpty(part)) {
        name.append(name.length() == 0 ? "" : ".").append(part);
      }
    }
    return name.toString();
  }
}
