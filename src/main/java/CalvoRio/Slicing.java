package CalvoRio;

/**
 * How a source splits a query into slices. The mode names the kind of slicing; each kind accepts
 * only its own mode.
 */
public abstract class Slicing implements SlicingTip {

    /**
     * The kinds of slicing.
     */
    public enum Mode {
        TimeSpan
    }

    private final Mode mode;

    protected Slicing(Mode mode) {
        validateMode(mode);
        this.mode = mode;
    }

    /**
     * Throws when the mode is not the one the subclass slices by.
     */
    protected abstract void validateMode(Mode mode);

    public Mode getMode() {
        return mode;
    }
}
