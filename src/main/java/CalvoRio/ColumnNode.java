package CalvoRio;

import cdata.sql.SqlTable;

/**
 * A leaf column node: a named column of a table, or a value placed in the default table.
 */
public abstract class ColumnNode extends ColumnRef {
    /**
     * The name of the table that holds values and other columns with no source table.
     */
    public static final String DEFAULT_NAME = "#dummy";
    /**
     * The alias of that table; its columns do not count as referring to a source table.
     */
    public static final String DEFAULT_ALIAS = DEFAULT_NAME;

    protected ColumnNode(String name, SqlTable table, FilterNode parent) {
        super(name, table, parent, false);
    }

    protected ColumnNode(ColumnNode source) {
        super(source, false);
    }
}
