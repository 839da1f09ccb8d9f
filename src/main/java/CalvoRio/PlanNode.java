package CalvoRio;

import java.util.TreeMap;

/**
 * A key plan: the conditions found for each key column of a table, by column (table alias and
 * name, in the context's name order).
 */
public class PlanNode extends TreeMap<ColumnAccessor, ConditionEvaluator> {
    public PlanNode(ColumnAccessor column, ConditionEvaluator evaluator, QueryContext ctx) {
        super((left, right) -> left.compareNames(right));
        put(column, evaluator);
    }
}
