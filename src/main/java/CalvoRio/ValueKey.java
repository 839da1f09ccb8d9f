package CalvoRio;

/**
 * A key rows are told apart by: one value (ScalarKey), a row of them (TupleKey) or a set of rows
 * (KeyTable). It is a value node of the plan, as the rows a sub-query gave.
 */
public interface ValueKey extends ValueNode {
    /**
     * True for a NULL value, and for a row that holds one.
     */
    boolean isNull();
}
