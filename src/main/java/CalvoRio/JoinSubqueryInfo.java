package CalvoRio;

import cdata.sql.SqlConditionInSelect;

/**
 * The name the pushdown planner builds the detail under; the same thing as SubqueryFilterInfo.
 */
public class JoinSubqueryInfo extends SubqueryFilterInfo {

    public JoinSubqueryInfo(ValueFormatter formatter, SqlConditionInSelect condition) {
        super(formatter, condition);
    }
}
