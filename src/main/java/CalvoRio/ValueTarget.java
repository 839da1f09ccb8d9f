package CalvoRio;

/**
 * Where a NamedValueHolder sends its value.
 */
public interface ValueTarget {
}
