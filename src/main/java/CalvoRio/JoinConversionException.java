package CalvoRio;

/**
 * Raised while a query is planned when it can run only after the engine rewrites it; the engine
 * then rewrites the query as the reason says and runs it once more. The detail carries what the
 * rewrite needs, such as the aliases of outer joins to promote or the IN subquery to resolve.
 */
public class JoinConversionException extends Exception {

    public enum Reason {
        JOIN_INVERSION,
        JOIN_SUBQUERY_FILTER_EXECUTION,
        JOIN_TYPE_CONVERSION,
        MERGE_JOIN_IMPOSSIBLE
    }

    private final Reason reason;
    private final Object detail;

    public JoinConversionException(Reason reason, Object detail) {
        super("The query must be rewritten before it runs: " + reason);
        this.reason = reason;
        this.detail = detail;
    }

    public Reason getReason() {
        return this.reason;
    }

    public Object getDetail() {
        return this.detail;
    }
}
