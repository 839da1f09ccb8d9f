package CalvoRio;

import cdata.sql.SqlTable;

/**
 * Slicing by column names of one table: each entry of getSlices lists the columns of one page.
 */
public interface TableSliceOptions extends SliceOptions {

    String[][] getSlices();

    SqlTable getTable();
}
