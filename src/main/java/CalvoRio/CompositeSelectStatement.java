package CalvoRio;

import cdata.sql.SqlSelectStatement;

/**
 * A composite statement sliced by column names of its own table (the first FROM table): each
 * slice lists the columns of one page.
 */
public class CompositeSelectStatement extends CompositeStatement implements TableSliceOptions {

    private final String[][] slices;

    public CompositeSelectStatement(SqlSelectStatement query, String[][] slices) {
        super(query);
        this.slices = slices;
    }

    @Override
    public String[][] getSlices() {
        return slices;
    }
}
