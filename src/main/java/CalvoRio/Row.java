package CalvoRio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A row of a source's table data: a ResultRow whose values and name map are set after it is made.
 * A script's item becomes one (fromItem): an attribute with several values holds them as a Vector,
 * read through count and valueAt.
 */
public class Row extends ResultRow implements ParamMapHolder {
   private boolean transientRow;

   /**
    * Marks a row made only for one result, not kept with the table data.
    */
   public void setTransient(boolean transientRow) {
      this.transientRow = transientRow;
   }

   public void setValues(Vector values) {
      this.values = values;
   }

   /**
    * The map from column names to positions, which the rows of one result share.
    */
   public void setColumnIndexes(HashMap columnIndexes) {
      this.columnIndexes = columnIndexes;
   }

   /**
    * The row of a script's item, its attributes in name order.
    */
   public static Row fromItem(RsbItem item) {
      Row row = new Row();
      List<String> names = new ArrayList<String>(item.getAttributes().keySet());
      Collections.sort(names);
      for (String name : names) {
         Vector values = item.getValues(name);
         row.put(name, values.size() == 1 ? values.get(0) : new Vector(values));
      }
      return row;
   }

   /**
    * The value as text; a name with several values is an error.
    */
   @Override
   public String get(String name) throws EvaluationException {
      Object value = super.get(name);
      if (value instanceof Vector) {
         throw new EvaluationException("rsb:item", "More than one value is available for the attribute '" + name + "'.");
      }
      return value == null ? null : value.toString();
   }

   /**
    * How many values the row holds under the name.
    */
   public int count(String name) throws EvaluationException {
      Object value = super.get(name);
      return value instanceof Vector ? ((Vector) value).size() : value == null ? 0 : 1;
   }

   public Object valueAt(String name, int index) throws EvaluationException {
      Object value = super.get(name);
      return value instanceof Vector ? ((Vector) value).get(index) : value;
   }

   /**
    * The names, in the order they were put.
    */
   public String[] keys() {
      String[] names = new String[this.columnIndexes.size()];
      for (Object name : this.columnIndexes.keySet()) {
         names[(Integer) this.columnIndexes.get(name)] = (String) name;
      }
      return names;
   }
}
