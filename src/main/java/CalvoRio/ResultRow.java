package CalvoRio;

import java.util.HashMap;
import java.util.Vector;

/**
 * One row of values, read by position or by name through a map from column names to positions.
 * Rows of one result share the map. Putting a name the map lacks adds a column at the end, so a
 * row also serves as a property set.
 */
public class ResultRow implements PropertySet {
   protected HashMap columnIndexes;
   protected Vector values;
   private boolean caseSensitive = true;
   private boolean readOnly;

   public ResultRow() {
      this(new HashMap(), new Vector());
   }

   public ResultRow(HashMap columnIndexes, Vector values) {
      this.columnIndexes = columnIndexes;
      this.values = values;
   }

   /**
    * A row over a record's values, as a system table gives it; a read-only row refuses put.
    */
   public ResultRow(RowData record, boolean readOnly) {
      this(record.getValues().getColumnIndexes(), record.getValues().getValues());
      this.caseSensitive = record.getValues().isCaseSensitive();
      this.readOnly = readOnly;
   }

   public HashMap getColumnIndexes() {
      return this.columnIndexes;
   }

   /**
    * The value at the position as text; null for a null value or a position the row does not
    * have.
    */
   public String getValue(int index) {
      if (index < 0 || index >= this.values.size()) {
         return null;
      }
      Object value = this.values.get(index);
      return value == null ? null : value.toString();
   }

   /**
    * The value of the named column as text; null for a null value or a name the row does not
    * have.
    */
   public String getValue(String name) throws EvaluationException {
      Object value = get(name);
      return value == null ? null : value.toString();
   }

   /**
    * The value of the named column; null when the row has no such column.
    */
   @Override
   public Object get(String name) throws EvaluationException {
      Integer index = (Integer) this.columnIndexes.get(name);
      if (index == null && !this.caseSensitive) {
         for (Object key : this.columnIndexes.keySet()) {
            if (((String) key).equalsIgnoreCase(name)) {
               index = (Integer) this.columnIndexes.get(key);
            }
         }
      }
      return index == null || index >= this.values.size() ? null : this.values.get(index);
   }

   @Override
   public void put(String name, Object value) {
      if (this.readOnly) {
         throw new UnsupportedOperationException("The row is read-only.");
      }
      Integer index = (Integer) this.columnIndexes.get(name);
      if (index == null) {
         index = this.values.size();
         this.columnIndexes.put(name, index);
      }
      if (index >= this.values.size()) {
         this.values.setSize(index + 1);
      }
      this.values.set(index, value);
   }
}
