package CalvoRio;

/**
 * A key made of other keys, in order: the columns of a row.
 */
public interface CompositeKey extends ValueKey, Iterable<ValueKey> {
    int size();
}
