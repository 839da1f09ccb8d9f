package CalvoRio;

/**
 * A reader of a fixed value; defaultValue is the one a reader of the defaults starts from.
 */
class DefaultReader {
    protected static final Object defaultValue = null;
    private final Object value;

    DefaultReader(Object value) {
        this.value = value;
    }
}
