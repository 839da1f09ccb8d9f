/*
 * Index column whose offset is one less than the row position, so position 1 gives 0.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;

public class ZeroBasedIndexColumn extends IndexColumnBase {
   public ZeroBasedIndexColumn(ColumnSource metadata, ColumnInfo info, QueryContext context) {
      super(metadata, info, context);
   }

   @Override
   protected long getIndexOffset(RowPosition source) {
      return source.getPosition() - 1L;
   }
}
