package CalvoRio;

import cdata.sql.SqlTable;

/**
 * Tests on the kind of a FROM table.
 */
public final class TableKinds {
    private TableKinds() {
    }

    /**
     * True for a derived table, FROM (SELECT ...) x, that is not also a parenthesised join.
     */
    public static boolean isNestedQuery(SqlTable table) {
        return table != null && table.isNestedQueryTable() && !table.isNestedJoinTable();
    }
}
