package CalvoRio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The conditions of one plan key: alternatives (OR), each a list of comparisons that hold together
 * (AND).
 */
public class ConditionEvaluator implements Iterable<ConditionItemList> {
    private final ColumnAccessor column;
    private final List<ConditionItemList> alternatives = new ArrayList<ConditionItemList>();

    public ConditionEvaluator(ColumnAccessor column, ConditionItemList items) {
        this.column = column;
        if (items != null) {
            alternatives.add(items);
        }
    }

    public ColumnAccessor getColumn() {
        return column;
    }

    @Override
    public Iterator<ConditionItemList> iterator() {
        return alternatives.iterator();
    }

    /**
     * Adds an alternative: one more list of comparisons that hold together.
     */
    public void add(ConditionItemList items) {
        alternatives.add(items);
    }
}
