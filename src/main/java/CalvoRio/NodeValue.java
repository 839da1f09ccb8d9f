package CalvoRio;

/**
 * A value an expression node gives: the ValueNode of the window functions, one value or the state
 * of a window.
 */
public interface NodeValue extends ValueNode {
    default boolean isNull() {
        return getValue() == null;
    }
}
