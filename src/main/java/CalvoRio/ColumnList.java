package CalvoRio;

import cdata.sql.ColumnInfo;

import java.util.ArrayList;
import java.util.Arrays;

/** An ordered list of columns, filled from the arrays metadata calls give. */
public class ColumnList extends ArrayList<ColumnInfo> {
  public void addAll(ColumnInfo[] columns) {
    if (columns != null) {
      addAll(Arrays.asList(columns));
    }
  }

  public ColumnInfo[] toArray() {
    return toArray(new ColumnInfo[0]);
  }
}
