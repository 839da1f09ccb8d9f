package CalvoRio;

import cdata.sql.SqlJoin;
import cdata.sql.SqlModifier;

/**
 * Marks every join of a statement that has a join condition as a JOIN EACH, a join that is done
 * row by row, so the engine does not choose a merge join for it when the statement runs again.
 * modify is true when at least one join was marked.
 */
class MergeJoinDisabler extends SqlModifier {

    public MergeJoinDisabler() {
    }

    /**
     * The joined table is walked first, so joins of nested join tables are marked too. A join
     * already marked, or one without a condition, is returned as it is.
     */
    @Override
    public SqlJoin modifyJoin(SqlJoin join) throws Exception {
        SqlJoin walked = super.modifyJoin(join);
        if (walked.isEach() || walked.getCondition() == null) {
            return walked;
        }
        return new SqlJoin(walked.getJoinType(), walked.getTable(), walked.getCondition(), true, walked.hasOuter());
    }
}
