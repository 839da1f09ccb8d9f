package CalvoRio;

/**
 * One window of a chain of overlapping streaming windows: it collects rows until it is closed.
 */
public interface WindowEntry {
    /**
     * True once the window has all its rows.
     */
    boolean isClosed();
}
