package CalvoRio;

/**
 * A node that aggregates the rows of a group.
 */
public interface AggregateColumnRef {
    /**
     * True when the aggregate accepts * as its argument, as COUNT(*) does.
     */
    boolean isFlagged();
}
