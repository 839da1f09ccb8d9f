package CalvoRio;

import cdata.sql.ITableMatch;
import cdata.sql.SqlTable;

/**
 * Picks the tables of a FROM clause; the pseudo tables an APPLY brings in only when asked for.
 */
class TableMatcher implements ITableMatch {
    private final boolean pseudoTables;

    TableMatcher(boolean pseudoTables) {
        this.pseudoTables = pseudoTables;
    }

    @Override
    public boolean matches(SqlTable table) {
        return pseudoTables || !table.isPseudoTable();
    }
}
