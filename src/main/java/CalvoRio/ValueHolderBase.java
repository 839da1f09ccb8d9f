package CalvoRio;

/**
 * The base of value holders; each holder gives its own copy through clone.
 */
public abstract class ValueHolderBase implements Cloneable {
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
