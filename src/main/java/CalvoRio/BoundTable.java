package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IResultSet;

/**
 * A table name a query definition binds, for example a common table expression or a working
 * table. It holds either the result already computed for the table, or the columns the table
 * declares, which a live result from the source is given.
 */
public class BoundTable {
    private final String name;
    private final IResultSet result;
    private final ColumnInfo[] columns;

    public BoundTable(String name, IResultSet result) {
        this.name = name;
        this.result = result;
        this.columns = null;
    }

    public BoundTable(String name, ColumnInfo[] columns) {
        this.name = name;
        this.result = null;
        this.columns = columns;
    }

    public String getName() {
        return this.name;
    }

    public boolean hasResult() {
        return this.result != null;
    }

    public IResultSet getResult() {
        return this.result;
    }

    /**
     * The declared columns, or null when the binding declares none.
     */
    public ColumnInfo[] getColumns() {
        return this.columns;
    }
}
