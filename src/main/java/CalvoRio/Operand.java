package CalvoRio;

/**
 * The NodeValue under the name HoppingWindow gives it.
 */
public interface Operand extends NodeValue {
}
