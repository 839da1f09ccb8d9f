package CalvoRio;

import cdata.sql.SqlGeneralColumn;

/**
 * The two columns of an inner join's equality, a.x = b.y: a filter on one side holds for the
 * other side too.
 */
class JoinColumnPair {
    private final SqlGeneralColumn left;
    private final SqlGeneralColumn right;

    JoinColumnPair(SqlGeneralColumn left, SqlGeneralColumn right) {
        this.left = left;
        this.right = right;
    }

    /**
     * The column on the other side from the given one, or null when it is neither side.
     */
    SqlGeneralColumn getOther(SqlGeneralColumn column) {
        if (JoinCriteriaPropagator.sameColumn(left, column)) {
            return right;
        }
        if (JoinCriteriaPropagator.sameColumn(right, column)) {
            return left;
        }
        return null;
    }
}
