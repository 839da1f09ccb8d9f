package CalvoRio;

import cdata.sql.ColumnInfo;

/**
 * The result of a statement that returns no rows: only the count of rows it changed (-1 when the
 * driver reports none).
 */
public class UpdateResult extends EmptyResultSet {
   private final int rowsAffected;

   public UpdateResult(int rowsAffected, ColumnInfo[] columns) {
      super(columns == null ? new ColumnInfo[0] : columns, 0);
      this.rowsAffected = rowsAffected;
   }

   @Override
   public int getRowsAffected() {
      return this.rowsAffected;
   }
}
