package CalvoRio;

/**
 * A counter made over two values its owner hands in; reset clears the count.
 */
public abstract class CounterBase {
    protected final Object first;
    protected final Object second;
    private int value;

    protected CounterBase(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void reset() {
        value = 0;
    }
}
