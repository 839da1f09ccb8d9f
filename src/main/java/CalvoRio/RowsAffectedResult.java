package CalvoRio;

import cdata.sql.ColumnInfo;

/**
 * The result of a statement that returns no rows, only the number of rows it changed.
 */
public class RowsAffectedResult extends EmptyResultSet {

    private final int rowsAffected;

    public RowsAffectedResult(int rowsAffected) {
        super(new ColumnInfo[0], 0);
        this.rowsAffected = rowsAffected;
    }

    @Override
    public int getRowsAffected() {
        return this.rowsAffected;
    }
}
