package CalvoRio;

/**
 * The per-execution context as the join operators see it; QueryContext is its implementation.
 */
public interface JoinContext {
}
