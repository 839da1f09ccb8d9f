package CalvoRio;

/**
 * A token of a parsed expression. Each token carries flags set at construction and a code that
 * tells its kind; evaluating it turns the expression's arguments into its value.
 */
abstract class ExpressionToken {
    private final int flags;

    protected ExpressionToken(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * True when every bit of the given mask is set in the token's flags.
     */
    public boolean hasFlag(int mask) {
        return (flags & mask) == mask;
    }

    protected abstract Object evaluate(String[] args) throws ExpressionException;

    public abstract int getCode();
}
