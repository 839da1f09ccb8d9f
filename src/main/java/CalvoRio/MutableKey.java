package CalvoRio;

/**
 * A row key being built, a column at a time.
 */
public interface MutableKey extends CompositeKey {
    void add(ScalarKey key);
}
