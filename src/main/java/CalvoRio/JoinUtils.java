package CalvoRio;

import cdata.sql.SqlJoin;

/**
 * Questions about a join chain.
 */
final class JoinUtils {
    private JoinUtils() {
    }

    /**
     * True when a join of the chain is more than a plain table join: EACH, an APPLY, a
     * parenthesised join or a table-valued function.
     */
    static boolean hasUnsupportedJoin(SqlJoin join) {
        for (; join != null; join = join.getTable().getJoin()) {
            if (join.isEach() || join.getTable().hasCrossApply() || join.getTable().isNestedJoinTable() || join.getTable().isFunctionValueTable()) {
                return true;
            }
        }
        return false;
    }
}
