package CalvoRio;

/**
 * The three outcomes of a condition, compared by identity.
 */
public final class Outcome extends CompareResult {
    public static final Outcome TRUE = new Outcome(Boolean.TRUE);
    public static final Outcome FALSE = new Outcome(Boolean.FALSE);
    public static final Outcome UNKNOWN = new Outcome(null);

    private Outcome(Boolean value) {
        super(value, null);
    }

    /**
     * NOT: TRUE and FALSE swap, UNKNOWN stays.
     */
    public Outcome negate() {
        return this == TRUE ? FALSE : this == FALSE ? TRUE : UNKNOWN;
    }

    /**
     * Three-valued AND: FALSE wins, then UNKNOWN.
     */
    public Outcome and(Outcome other) {
        if (this == FALSE || other == FALSE) {
            return FALSE;
        }
        return this == UNKNOWN || other == UNKNOWN ? UNKNOWN : TRUE;
    }

    /**
     * Three-valued OR: TRUE wins, then UNKNOWN.
     */
    public Outcome or(Outcome other) {
        if (this == TRUE || other == TRUE) {
            return TRUE;
        }
        return this == UNKNOWN || other == UNKNOWN ? UNKNOWN : FALSE;
    }

    @Override
    public Outcome toOutcome() {
        return this;
    }
}
