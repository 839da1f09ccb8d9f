package CalvoRio;

/**
 * The window a streaming window function gives for a row: the newest open window, through which
 * the older windows still open for the row are reached (depth and getWindowAt). A window opens
 * when it is made and stays closed once closed.
 */
public abstract class WindowState implements Operand, WindowEntry {
    private boolean closed = false;

    public void close() {
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * How many windows are open for the row: this one and the older ones still linked to it.
     */
    public abstract int depth();

    /**
     * The window at the index: 0 is this one, 1 the next older one; null past the last.
     */
    public abstract WindowEntry getWindowAt(int index);

    /**
     * One value per window the row belongs to.
     */
    @Override
    public int getCardinality() {
        return depth();
    }

    /**
     * The window itself.
     */
    @Override
    public Object getValue() {
        return this;
    }
}
