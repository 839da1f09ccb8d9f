package CalvoRio;

import cdata.sql.ColumnInfo;

import java.util.Vector;

/**
 * A result with columns and no rows.
 */
public class EmptyResultSet extends ResultSetFactory.RowsResultSet {
   public EmptyResultSet(ColumnInfo[] columns, int resultOptions) {
      super(columns, new Vector());
   }
}
