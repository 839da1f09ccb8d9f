package CalvoRio;

/**
 * How an IN strategy wants its value groups written: batched into IN lists of a given size
 * (-1 for one batch) or one equality condition per group, and whether a group may hold nulls.
 */
public class InGroupSpec {
    private final boolean batched;
    private final int batchSize;
    private final boolean nullable;

    public InGroupSpec(boolean batched, int batchSize, boolean nullable) {
        this.batched = batched;
        this.batchSize = batchSize;
        this.nullable = nullable;
    }

    public boolean isBatched() {
        return batched;
    }

    /**
     * The number of groups in one IN list; -1 puts every group in one list.
     */
    public int getBatchSize() {
        return batchSize;
    }

    public boolean isNullable() {
        return nullable;
    }
}
