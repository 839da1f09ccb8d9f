package CalvoRio;

/**
 * Hands the state of a finished binding to a visitor: visit gives what the binder found, in the
 * given context.
 */
public interface NodeVisitor<R, P> {
    R visit(P context) throws Exception;
}
