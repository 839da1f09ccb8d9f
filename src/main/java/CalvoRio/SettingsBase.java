package CalvoRio;

/**
 * The base of a settings record: its code and flags, set by the subclass before initialize, and
 * copyTo, which a clone uses to carry them over.
 */
public abstract class SettingsBase implements Cloneable {
    protected int code;
    protected int flags;

    /**
     * Work a subclass does once its code and flags are set; none by default.
     */
    protected void initialize() {
    }

    protected void copyTo(SettingsBase target) {
        target.code = code;
        target.flags = flags;
    }
}
