package CalvoRio;

/**
 * Raised when an expression token cannot be evaluated.
 */
public class ExpressionException extends Exception {
    public ExpressionException(String message) {
        super(message);
    }

    public ExpressionException(String message, Throwable cause) {
        super(message, cause);
    }
}
