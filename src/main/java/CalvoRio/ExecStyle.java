package CalvoRio;

/**
 * Reads the style flags an execution is run with.
 */
public class ExecStyle {

    /**
     * Bit 2 asks for the columns of the result only, without rows; such a run needs no parameter
     * values and logs no notices about them.
     */
    public static boolean isSilent(int style) {
        return (style & 2) != 0;
    }
}
