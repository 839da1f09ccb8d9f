package CalvoRio;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell holding the values of the child rows gathered into it, in the order they were added.
 */
public class ChildNodeList implements CellValue {
   private final List<Object> rows = new ArrayList<>();

   public void addRow(NodeValue row, ExecOptions options, QueryContext context) {
      rows.add(row.getValue());
   }

   @Override
   public int getCardinality() {
      return rows.size();
   }

   @Override
   public Object getValue() {
      return rows;
   }
}
