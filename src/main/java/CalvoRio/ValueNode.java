package CalvoRio;

/**
 * A value the plan carries between nodes: one value, a list of values (a row or a subquery's
 * result) or the state of a row being built.
 */
public interface ValueNode {
    /**
     * The unknown cardinality.
     */
    int UNKNOWN_CARDINALITY = -99;

    /**
     * How many values the node holds, or UNKNOWN_CARDINALITY.
     */
    int getCardinality();

    /**
     * The value the node holds.
     */
    Object getValue();
}
