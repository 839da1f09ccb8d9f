package CalvoRio;

import java.util.HashMap;

/**
 * One row to write into a bulk table, its values given as text. The columns are named either in
 * the same order as the values, or by a column map from each name to the position of its value.
 */
public class BulkRow {
   private final String[] names;
   private final HashMap<String, Integer> columnMap;
   private final String[] values;

   public BulkRow(String[] names, String[] values) {
      this.names = names;
      this.columnMap = null;
      this.values = values;
   }

   public BulkRow(HashMap<String, Integer> columnMap, String[] values) {
      this.names = columnMap.keySet().toArray(new String[columnMap.size()]);
      this.columnMap = columnMap;
      this.values = values;
   }

   public boolean hasColumnMap() {
      return columnMap != null;
   }

   public HashMap<String, Integer> getColumnMap() {
      return columnMap;
   }

   public String[] getColumnNames() {
      return names;
   }

   public String getValueAt(int index) {
      return index >= 0 && index < values.length ? values[index] : null;
   }

   /**
    * The value of the named column, the name matched ignoring case; null when the row has no such
    * column.
    */
   public String getValue(String name) {
      for (int i = 0; i < names.length; i++) {
         if (names[i].equalsIgnoreCase(name)) {
            return getValueAt(columnMap == null ? i : columnMap.get(names[i]).intValue());
         }
      }
      return null;
   }
}
