package CalvoRio;

/**
 * A node of a key plan that carries one item, such as the column accessor a condition compares
 * against.
 */
public abstract class BaseNode<T> {
    private final T item;

    protected BaseNode(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }
}
