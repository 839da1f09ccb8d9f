package CalvoRio;

import cdata.sql.SqlConditionInSelect;

/**
 * The detail of a JOIN_SUBQUERY_FILTER_EXECUTION signal: the IN subquery the engine runs first,
 * and the formatter that writes its values into the IN list that replaces it.
 */
public class SubqueryFilterInfo {

    private final ValueFormatter formatter;
    private final SqlConditionInSelect condition;

    public SubqueryFilterInfo(ValueFormatter formatter, SqlConditionInSelect condition) {
        this.formatter = formatter;
        this.condition = condition;
    }

    public ValueFormatter getFormatter() {
        return this.formatter;
    }

    public SqlConditionInSelect getCondition() {
        return this.condition;
    }
}
