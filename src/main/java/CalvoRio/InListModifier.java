package CalvoRio;

import cdata.sql.SqlConditionInSelect;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlModifier;

/**
 * Replaces an IN (sub-query) condition with the IN-list criteria built from the sub-query's
 * values. The condition is found by equality, so a copy of the statement's node also matches;
 * modify returns true when it was replaced.
 */
public class InListModifier extends SqlModifier {
    private final SqlConditionInSelect subquery;
    private final SqlCriteria inList;

    public InListModifier(SqlConditionInSelect subquery, SqlCriteria inList) {
        this.subquery = subquery;
        this.inList = inList;
    }

    @Override
    protected SqlConditionNode a(SqlConditionNode condition) throws Exception {
        if (condition instanceof SqlConditionInSelect && condition.equals(this.subquery)) {
            return this.inList;
        }
        return super.a(condition);
    }
}
