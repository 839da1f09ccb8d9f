package CalvoRio;

import cdata.sql.ColumnInfo;

/**
 * A column whose value is the index of the current row, offset as the subclass says
 * (getIndexOffset).
 */
public abstract class IndexColumnBase {
   protected IndexColumnBase(ColumnSource metadata, ColumnInfo info, QueryContext context) {
   }

   protected abstract long getIndexOffset(RowPosition source);
}
