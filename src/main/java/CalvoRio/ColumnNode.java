package CalvoRio;

import cdata.sql.SqlTable;

/**
 * A node that yields one column: a named column of a table, a value placed in the default
 * table, or the result of a function.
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
    /**
     * The table of values, function results and other columns with no source table.
     */
    public static final SqlTable DEFAULT_TABLE = SqlTable.createBuilder(DEFAULT_NAME).build();

    protected ColumnNode(String name, SqlTable table, FilterNode parent) {
        super(name, table, parent, false);
    }

    /**
     * @param composite true for a node with children, such as a function
     */
    protected ColumnNode(String name, SqlTable table, FilterNode parent, boolean composite) {
        super(name, table, parent, composite);
    }

    protected ColumnNode(ColumnNode source) {
        super(source, false);
    }
}
