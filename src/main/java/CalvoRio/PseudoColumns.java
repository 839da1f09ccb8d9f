package CalvoRio;

/**
 * The pseudo columns a connection shows as table columns, from its PseudoColumns property:
 * Table=Column pairs separated by semicolons, where * stands for any table or any column (so
 * *=* shows them all). Names are compared ignoring case.
 */
public class PseudoColumns {
  private final String[][] pairs;

  public PseudoColumns(String setting) {
    String[] items = StringUtil2.isNullOrEmpty(setting) ? new String[0] : setting.split(";");
    this.pairs = new String[items.length][];
    for (int i = 0; i < items.length; i++) {
      String[] pair = items[i].split("=", 2);
      this.pairs[i] = new String[]{pair[0].trim(), pair.length > 1 ? pair[1].trim() : ""};
    }
  }

  public boolean isIncluded(String table, String column) {
    for (String[] pair : this.pairs) {
      if ((pair[0].equals("*") || pair[0].equalsIgnoreCase(table))
          && (pair[1].equals("*") || pair[1].equalsIgnoreCase(column))) {
        return true;
      }
    }
    return false;
  }
}
