package CalvoRio;

/**
 * A row of a pivot being built: its state (for an aggregating pivot, the aggregates by key)
 * grows as the source rows of the group are accumulated into it.
 */
public class PivotRow implements ValueNode {
    private Object state;

    public Object getState() {
        return state;
    }

    public void setState(Object state) {
        this.state = state;
    }

    @Override
    public int getCardinality() {
        return 1;
    }

    @Override
    public Object getValue() {
        return state;
    }
}
