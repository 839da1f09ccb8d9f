package CalvoRio;

import java.util.TreeMap;

/**
 * A key plan: the conditions found for each key column of a table, by column (table alias and
 * name, in the context's name order).
 */
public class PlanNode extends TreeMap<ColumnAccessor, ConditionEvaluator> {
    private final QueryContext scope;

    public PlanNode(ColumnAccessor column, ConditionEvaluator evaluator, QueryContext ctx) {
        super((left, right) -> left.compareNames(right));
        put(column, evaluator);
        this.scope = ctx;
    }

    /**
     * The context the plan was made in, which conditions built from it are bound to.
     */
    public QueryContext getScope() {
        return scope;
    }
}
