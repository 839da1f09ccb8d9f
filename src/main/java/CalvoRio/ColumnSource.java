package CalvoRio;

import cdata.sql.ColumnInfo;

/**
 * Hands out a fixed list of columns; set under DbOptions.ExternalBulkInfoColumns, it gives the
 * columns the results table carries after its five status columns.
 */
public interface ColumnSource {
   ColumnInfo[] getColumns();
}
